// Stand-in for Firebase Realtime Database's DatabaseReference (not served by any registry): writes the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes go straight into the shared in-memory tree while holding the database's lock and return a
 * task that has already finished, where Firebase Realtime Database sends them to its server.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        synchronized (database) {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                write(path + "/" + entry.getKey(), entry.getValue());
            }
        }
        return Tasks.forResult(null);
    }

    // A null value removes the node, and parents left empty go with it, as in Firebase.
    @SuppressWarnings("unchecked")
    private void write(String fullPath, Object value) {
        List<String> keys = split(fullPath);
        if (keys.isEmpty()) {
            database.root.clear();
            if (value instanceof Map) {
                database.root.putAll((Map<String, Object>) normalize(value));
            }
            return;
        }
        Map<String, Object> node = database.root;
        for (String key : keys.subList(0, keys.size() - 1)) {
            Object next = node.get(key);
            if (!(next instanceof Map)) {
                next = new HashMap<String, Object>();
                node.put(key, next);
            }
            node = (Map<String, Object>) next;
        }
        Object stored = normalize(value);
        if (stored == null) {
            node.remove(keys.get(keys.size() - 1));
        } else {
            node.put(keys.get(keys.size() - 1), stored);
        }
        prune(database.root);
    }

    // Stores numbers the way Firebase gives them back: whole numbers as Long, others as Double.
    private static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        return value;
    }

    private static boolean prune(Map<?, ?> node) {
        node.values().removeIf(child -> child instanceof Map && prune((Map<?, ?>) child));
        return node.isEmpty();
    }
}
