// Stand-in for Firebase's com.google.firebase.database.FirebaseDatabase (Realtime Database).
// Small working replacement: one process-wide tree kept in memory, no server. A node is a map of child
// keys (kept in key order) or a leaf: String, Boolean, Long (whole numbers) or Double. What the remote
// side would hold is put in by the start or a test through the same API (getReference(path).setValue).
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private Object root;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A copy of the value at the path, or null when nothing is there. */
    synchronized Object read(String path) {
        return copy(valueAt(root, path));
    }

    /** Puts a value (already in tree form) at the path; null removes the node and any parent left empty. */
    synchronized void write(String path, Object value) {
        root = put(root, split(path), 0, value);
    }

    /**
     * No check for '.', '#', '$', '[' or ']', which Firebase rejects in keys.
     */
    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }

    static Object valueAt(Object node, String path) {
        for (String key : split(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> keys, int index, Object value) {
        if (index == keys.size()) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        String key = keys.get(index);
        Object child = put(map.get(key), keys, index + 1, value);
        if (child == null) map.remove(key);
        else map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return map;
    }

    /**
     * Turns a value given to setValue into tree form: strings and booleans as they are, whole numbers
     * as Long, other numbers as Double, maps by entry, and any other object (a model) as a map of its
     * public fields and public getters (getName / isName give "name"). Null values are left out.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    putIfPresent(map, String.valueOf(entry.getKey()), entry.getValue());
                }
            } else {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) putIfPresent(map, field.getName(), field.get(value));
                }
                // Unlike Firebase, @Exclude and @PropertyName are ignored, and a List is read
                // through its getters, not by index.
                for (Method method : value.getClass().getMethods()) {
                    String name = propertyName(method);
                    if (name != null) putIfPresent(map, name, method.invoke(value));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + value.getClass().getName(), e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        Object node = toTree(value);
        if (node != null) map.put(key, node);
    }

    private static String propertyName(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length > 0
                || method.getDeclaringClass() == Object.class) return null;
        String property = null;
        if (name.startsWith("get") && name.length() > 3) property = name.substring(3);
        else if (name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class) property = name.substring(2);
        if (property == null) return null;
        return Character.toLowerCase(property.charAt(0)) + property.substring(1);
    }
}
