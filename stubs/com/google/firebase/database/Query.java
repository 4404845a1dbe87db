// Stand-in for Firebase's query: the children of a path, or those whose child named by orderByChild
// equals the value given to equalTo, type included, as Firebase matches.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class Query {
    final FirebaseDatabase base;
    final List<String> ruta;
    private final String hijoOrden;
    private final Object igual;

    Query(FirebaseDatabase base, List<String> ruta, String hijoOrden, Object igual) {
        this.base = base;
        this.ruta = ruta;
        this.hijoOrden = hijoOrden;
        this.igual = igual;
    }

    public Query orderByChild(String hijo) {
        return new Query(base, ruta, hijo, null);
    }

    public Query equalTo(String valor) {
        return new Query(base, ruta, hijoOrden, valor);
    }

    /** Posts onChildAdded on the main looper for each child that exists and matches. */
    public void addChildEventListener(final ChildEventListener listener) {
        final Object nodo = base.leer(ruta);
        for (Iterator<String> it = nodo instanceof JSONObject ? ((JSONObject) nodo).keys() : null; it != null && it.hasNext(); ) {
            final String clave = it.next();
            final Object valor = ((JSONObject) nodo).opt(clave);
            if (igual == null || valor instanceof JSONObject && igual.equals(((JSONObject) valor).opt(hijoOrden))) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildAdded(new DataSnapshot(clave, valor), null);
                    }
                });
            }
        }
    }
}
