// Stand-in for Firebase Realtime Database's Query (not served by any registry): reads the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    // Slash-separated path below the root, "" for the root itself.
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Object value;
        synchronized (database) {
            value = copy(find(database.root, path));
        }
        listener.onDataChange(new DataSnapshot(value));
    }

    public void removeEventListener(ValueEventListener listener) {
        // Single-value listeners are called once and never kept, so there is nothing to remove.
    }

    static Object find(Map<String, Object> node, String path) {
        Object value = node;
        for (String key : split(path)) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(key);
        }
        return value;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    // Readers get their own copy, so changing it does not change the tree. An empty node is no node.
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map.isEmpty() ? null : map;
    }
}
