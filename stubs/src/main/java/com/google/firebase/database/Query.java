// Stand-in for Firebase's com.google.firebase.database.Query.
// Small working replacement: a read of the in-memory tree of FirebaseDatabase, optionally narrowed by
// orderByKey().equalTo(key) to that one child. The answer comes on the main looper, like a server's.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String equalToKey;

    Query(FirebaseDatabase database, String path, String equalToKey) {
        this.database = database;
        this.path = path;
        this.equalToKey = equalToKey;
    }

    public Query orderByKey() {
        return new Query(database, path, equalToKey);
    }

    /**
     * This matches keys even without orderByKey, unlike Firebase, where equalTo follows the
     * query's ordering.
     */
    public Query equalTo(String key) {
        return new Query(database, path, key);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Object value = database.read(path);
                if (equalToKey != null) {
                    Object child = FirebaseDatabase.valueAt(value, equalToKey);
                    Map<String, Object> map = new TreeMap<>();
                    if (child != null) map.put(equalToKey, child);
                    value = map.isEmpty() ? null : map;
                }
                listener.onDataChange(new DataSnapshot(new DatabaseReference(database, path), value));
            }
        });
    }
}
