// Stand-in for Firebase's com.google.firebase.database.DataSnapshot.
// Small working replacement: a copy of one node of the in-memory tree of FirebaseDatabase and its reference.
package com.google.firebase.database;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** The node as stored: a Map of children, String, Boolean, Long or Double; null when it does not exist. */
    public Object getValue() {
        return value;
    }

    /** Numbers convert to Integer, Long or Double; any other mismatch throws ClassCastException. */
    public <T> T getValue(Class<T> valueType) {
        // Unlike Firebase, a model class is never filled from a stored map, so asking for one
        // throws.
        Object result = value;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Integer.class) result = number.intValue();
            else if (valueType == Long.class) result = number.longValue();
            else if (valueType == Double.class) result = number.doubleValue();
        }
        return valueType.cast(result);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.valueAt(value, path));
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
