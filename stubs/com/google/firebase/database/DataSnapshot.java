// Stand-in for Firebase's snapshot: one child of the FirebaseDatabase stand-in's tree.
package com.google.firebase.database;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class DataSnapshot {
    private final String clave;
    private final JSONObject valor;

    DataSnapshot(String clave, JSONObject valor) {
        this.clave = clave;
        this.valor = valor;
    }

    public String getKey() {
        return clave;
    }

    public <T> T getValue(Class<T> tipo) {
        try {
            T objeto = tipo.getDeclaredConstructor().newInstance();
            for (Field campo : tipo.getDeclaredFields()) {
                Object dato = valor.opt(campo.getName());
                // Values of a mismatched type are silently skipped here, whereas Firebase throws a
                // DatabaseException.
                if (campo.getType().isInstance(dato)) {
                    campo.setAccessible(true);
                    campo.set(objeto, dato);
                }
            }
            return objeto;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
