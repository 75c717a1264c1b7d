// Stand-in for Firebase Realtime Database's MutableData: the data at a transaction's location, which the handler
// reads and changes before it is written.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MutableData {
    // The whole value at the transaction's location, in stored form, shared by the children made from it.
    private final Object[] root;
    private final List<String> path;

    MutableData(Object value) {
        this(new Object[]{value}, new ArrayList<String>());
    }

    private MutableData(Object[] root, List<String> path) {
        this.root = root;
        this.path = path;
    }

    Object stored() {
        return root[0];
    }

    public MutableData child(String pathString) {
        return new MutableData(root, FirebaseDatabase.join(path, pathString));
    }

    public boolean hasChild(String pathString) {
        return child(pathString).getValue() != null;
    }

    /**
     * Integer-keyed children stay a map here, unlike Firebase, which can return them as a List.
     */
    public Object getValue() {
        return Values.get(root[0], path);
    }

    public <T> T getValue(Class<T> valueType) {
        return Values.convert(getValue(), valueType);
    }

    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        Object stored = Values.toStored(value);
        if (path.isEmpty()) {
            root[0] = stored;
            return;
        }
        if (!(root[0] instanceof Map)) {
            root[0] = new TreeMap<String, Object>(Values.KEY_ORDER);
        }
        Values.put((Map<String, Object>) root[0], path, stored);
    }
}
