package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase Realtime Database location. setValue stores a value at this path,
 * replacing what was under it, an object as a map of its public fields; removeValue drops the
 * node with its children. Each write is logged under the tag "FirebaseDatabase".
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    public void setValue(Object value) {
        Object stored = value == null || value instanceof String || value instanceof Number
                || value instanceof Boolean ? value : fields(value);
        drop();
        if (stored != null) {
            database.nodes.put(path, stored);
        }
        Log.i("FirebaseDatabase", "set " + path + " = " + stored);
    }

    public void removeValue() {
        drop();
        Log.i("FirebaseDatabase", "remove " + path);
    }

    private void drop() {
        database.nodes.remove(path);
        database.nodes.subMap(path + "/", path + "0").clear();
    }

    private static Map<String, Object> fields(Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    map.put(field.getName(), field.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
