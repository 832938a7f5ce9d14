/*
 * Stand-in for the Firebase Realtime Database server and SDK, which no registry here serves: one
 * in-memory JSON tree per process, started from /firebase-database.json (stubs/), with only the
 * members this app calls. Nothing is written to disk; there is no query API and no auth.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    /** Each node is a TreeMap, so children come in key order; leaves are strings and numbers. */
    private final TreeMap<String, Object> root;
    /** Each attached listener and the path of the node it listens to. */
    private final Map<ChildEventListener, String> listeners = new HashMap<>();
    private long pushCount;

    private FirebaseDatabase(TreeMap<String, Object> root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.json")) {
                instance = new FirebaseDatabase(fromJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("firebase-database.json", e);
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    private static TreeMap<String, Object> fromJson(JSONObject json) {
        TreeMap<String, Object> node = new TreeMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            node.put(key, value instanceof JSONObject ? fromJson((JSONObject) value) : value);
        }
        return node;
    }

    /** A key that no other has, sorting after every key made before it. */
    synchronized String nextPushKey() {
        return String.format("-%019d", ++pushCount);
    }

    /** Stores value at path, making the nodes on the way, and tells the listeners of each of them. */
    @SuppressWarnings("unchecked")
    synchronized void set(String path, Object value) {
        String[] keys = path.split("/");
        TreeMap<String, Object> node = root;
        String at = "";
        for (int d = 0; d < keys.length; d++) {
            boolean added = !node.containsKey(keys[d]);
            boolean last = d == keys.length - 1;
            if (last) {
                node.put(keys[d], value);
            } else if (!(node.get(keys[d]) instanceof TreeMap)) {
                node.put(keys[d], new TreeMap<String, Object>());
            }
            for (Map.Entry<ChildEventListener, String> listener : listeners.entrySet()) {
                if (listener.getValue().equals(at)) {
                    deliver(listener.getKey(), at, node, keys[d], added);
                }
            }
            if (!last) {
                node = (TreeMap<String, Object>) node.get(keys[d]);
                at = at.isEmpty() ? keys[d] : at + "/" + keys[d];
            }
        }
    }

    /** Attaches listener to path and hands it every child already there, in key order. */
    synchronized void listen(String path, ChildEventListener listener) {
        listeners.put(listener, path);
        Object node = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(key) : null;
        }
        if (node instanceof TreeMap) {
            @SuppressWarnings("unchecked") TreeMap<String, Object> children = (TreeMap<String, Object>) node;
            for (String key : children.keySet()) {
                deliver(listener, path, children, key, true);
            }
        }
    }

    synchronized void remove(String path, ChildEventListener listener) {
        listeners.remove(listener, path);
    }

    /** Posts the event to the main looper; a listener removed before it runs does not get it. */
    private void deliver(ChildEventListener listener, String path, TreeMap<String, Object> parent, String key, boolean added) {
        DataSnapshot child = new DataSnapshot(parent.get(key));
        String previousChildName = parent.lowerKey(key);
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!path.equals(listeners.get(listener))) {
                    return;
                }
            }
            if (added) {
                listener.onChildAdded(child, previousChildName);
            } else {
                listener.onChildChanged(child, previousChildName);
            }
        });
    }
}
