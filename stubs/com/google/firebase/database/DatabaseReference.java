// Stand-in for Firebase's reference: a path into the FirebaseDatabase stand-in's tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase base, List<String> ruta) {
        super(base, ruta, null, null);
    }

    public DatabaseReference child(String hijo) {
        List<String> camino = new ArrayList<>(ruta);
        camino.add(hijo);
        return new DatabaseReference(base, camino);
    }

    public void setValue(Object valor) {
        // Writes the file synchronously, unlike Firebase's asynchronous write.
        base.escribir(ruta, valor);
    }
}
