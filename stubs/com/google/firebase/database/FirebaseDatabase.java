// Stand-in for Firebase Realtime Database: a JSON tree read from the file that the system property
// firebase.data names (empty when it is unset) and written back to that file on each setValue.
package com.google.firebase.database;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class FirebaseDatabase {
    private final String archivo = System.getProperty("firebase.data");
    JSONObject raiz = new JSONObject();

    public static FirebaseDatabase getInstance() {
        // Returns a fresh instance that rereads the file on every call, whereas Firebase returns
        // one shared instance.
        FirebaseDatabase base = new FirebaseDatabase();
        try {
            if (base.archivo != null) {
                base.raiz = new JSONObject(new String(Files.readAllBytes(new File(base.archivo).toPath()), "UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return base;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    void escribir(List<String> ruta, Object valor) {
        try {
            JSONObject nodo = raiz;
            for (String clave : ruta.subList(0, ruta.size() - 1)) {
                if (!nodo.has(clave)) {
                    nodo.put(clave, new JSONObject());
                }
                nodo = nodo.getJSONObject(clave);
            }
            nodo.put(ruta.get(ruta.size() - 1), valor);
            if (archivo != null) {
                Files.write(new File(archivo).toPath(), raiz.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
