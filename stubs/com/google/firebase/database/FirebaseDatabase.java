// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree shared by the whole process,
// plus the value listeners that are told (posted to the main looper) about every write near their location.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static Object application;

    // The data: nested TreeMaps (in Firebase key order) holding String, Long, Double and Boolean leaves.
    private Map<String, Object> root = new TreeMap<>(Values.KEY_ORDER);
    private final List<Query> watchedQueries = new ArrayList<>();
    private final List<ValueEventListener> watchers = new ArrayList<>();

    private FirebaseDatabase() {
    }

    // One database per process; under Robolectric each test's Application starts a new process.
    public static FirebaseDatabase getInstance() {
        if (instance == null || application != ActivityThread.currentApplication()) {
            instance = new FirebaseDatabase();
            application = ActivityThread.currentApplication();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // Splits "a/b/c" into its segments, ignoring empty ones; as in Firebase, '.', '#', '$', '[' and ']' are refused.
    static List<String> split(String path) {
        if (path.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + path
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static List<String> join(List<String> path, String more) {
        List<String> joined = new ArrayList<>(path);
        joined.addAll(split(more));
        return joined;
    }

    // The stored value at a path (the live node, not a copy), or null.
    Object read(List<String> path) {
        return Values.get(root, path);
    }

    // The value this client holds at a path: as in Firebase, only what a listener follows there or above it, with
    // no filter or limit, is held; elsewhere it holds nothing.
    Object held(List<String> path) {
        for (Query query : watchedQueries) {
            if (query.followsAll(path)) {
                return read(path);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        Object stored = Values.toStored(value);
        // As in Firebase, a write that changes nothing raises no events.
        if (stored == null ? read(path) == null : stored.equals(read(path))) {
            return;
        }
        if (path.isEmpty()) {
            root = stored instanceof Map ? (Map<String, Object>) stored : new TreeMap<String, Object>(Values.KEY_ORDER);
        } else {
            Values.put(root, path, stored);
        }
        // Every query at, above or below the written path is told here, even when its own rows did
        // not change; Firebase raises a value event only when the query's data changes.
        for (int i = 0; i < watchedQueries.size(); i++) {
            if (related(watchedQueries.get(i).path, path)) {
                deliver(watchedQueries.get(i), watchers.get(i), true);
            }
        }
    }

    void listen(Query query, ValueEventListener listener, boolean keepListening) {
        if (keepListening) {
            watchedQueries.add(query);
            watchers.add(listener);
        }
        deliver(query, listener, keepListening);
    }

    void unlisten(ValueEventListener listener) {
        int i = watchers.indexOf(listener);
        if (i >= 0) {
            watchers.remove(i);
            watchedQueries.remove(i);
        }
    }

    // The snapshot is made when the posted runnable runs, so it shows the data of that moment.
    private void deliver(final Query query, final ValueEventListener listener, final boolean persistent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A listener removed before this runs hears nothing more.
                if (!persistent || watchers.contains(listener)) {
                    listener.onDataChange(query.snapshot());
                }
            }
        });
    }

    // True when one path is the other or lies below it.
    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }
}
