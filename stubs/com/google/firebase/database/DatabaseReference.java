/*
 * Stand-in for the Firebase Realtime Database SDK (see FirebaseDatabase): a path in the in-memory
 * tree, with only the members this app calls.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** Stores value here, a bean as its public fields and getters, and succeeds once it is stored. */
    public Task<Void> setValue(Object value) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        database.set(path, toValue(value));
        done.setResult(null);
        return done.getTask();
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    /** Detaches listener if it was added at this location; one added at another location stays. */
    public void removeEventListener(ChildEventListener listener) {
        database.remove(path, listener);
    }

    private static Object toValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        try {
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    put(node, field.getName(), field.get(value));
                }
            }
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                if (name.startsWith("get") && name.length() > 3 && getter.getParameterCount() == 0
                        && getter.getDeclaringClass() != Object.class && !Modifier.isStatic(getter.getModifiers())) {
                    put(node, Character.toLowerCase(name.charAt(3)) + name.substring(4), getter.invoke(value));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't store " + value.getClass().getName(), e);
        }
        return node;
    }

    /** Leaves a null out, as Firebase does. */
    private static void put(TreeMap<String, Object> node, String name, Object child) {
        if (child != null) {
            node.put(name, toValue(child));
        }
    }
}
