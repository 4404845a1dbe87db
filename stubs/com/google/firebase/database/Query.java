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

    public void addChildEventListener(final ChildEventListener listener) {
        JSONObject nodo = base.raiz;
        for (int i = 0; nodo != null && i < ruta.size(); i++) {
            nodo = nodo.optJSONObject(ruta.get(i));
        }
        for (Iterator<String> it = nodo == null ? null : nodo.keys(); it != null && it.hasNext(); ) {
            final String clave = it.next();
            final JSONObject valor = nodo.optJSONObject(clave);
            if (igual == null || valor != null && igual.equals(valor.opt(hijoOrden))) {
                // Each match is posted once, and later writes never reach the listener, unlike
                // Firebase's live updates.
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
