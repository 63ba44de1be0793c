// Stand-in for Firebase's com.google.firebase.database.DatabaseReference.
// Small working replacement: a path in the in-memory tree of FirebaseDatabase; setValue writes there at once.
package com.google.firebase.database;

import java.util.List;
import java.util.Locale;

public class DatabaseReference extends Query {

    private static long pushCount;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    public DatabaseReference child(String pathString) {
        String joined = path + "/" + pathString;
        StringBuilder normalized = new StringBuilder();
        for (String key : FirebaseDatabase.split(joined)) {
            if (normalized.length() > 0) normalized.append('/');
            normalized.append(key);
        }
        return new DatabaseReference(database, normalized.toString());
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        long count;
        synchronized (DatabaseReference.class) {
            count = ++pushCount;
        }
        // Unlike Firebase's 20-character push IDs, this is "-", then 11 hex time digits and 8 hex
        // count digits.
        return child(String.format(Locale.US, "-%011x%08x", System.currentTimeMillis(), count));
    }

    public String getKey() {
        List<String> keys = FirebaseDatabase.split(path);
        return keys.isEmpty() ? null : keys.get(keys.size() - 1);
    }

    public void setValue(Object value) {
        database.write(path, FirebaseDatabase.toTree(value));
    }
}
