// Stand-in for Firebase Realtime Database's Query: a location's children ordered by a child's value, kept when
// equal to a value, limited to the last n; listeners get the result posted to the main looper.
package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final List<String> path;
    private final String orderBy;
    private final String equalTo;
    private final int limit;

    Query(List<String> path, String orderBy, String equalTo, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.limit = limit;
    }

    public Query orderByChild(String childPath) {
        return new Query(path, childPath, equalTo, limit);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value, limit);
    }

    /**
     * A count of zero or less means no limit here; Firebase throws IllegalArgumentException for
     * it.
     */
    public Query limitToLast(int count) {
        return new Query(path, orderBy, equalTo, count);
    }

    // The location of this query (used by the FirebaseUI stand-in to give each row's reference).
    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, false);
    }

    // True when this query follows all the data at a location: it is there or above it, and keeps no row out.
    boolean followsAll(List<String> location) {
        return equalTo == null && limit <= 0 && location.size() >= path.size()
                && location.subList(0, path.size()).equals(path);
    }

    // The data of this query as it is now.
    DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object node = FirebaseDatabase.getInstance().read(path);
        if (orderBy == null && equalTo == null && limit <= 0) {
            return new DataSnapshot(key, Values.copy(node));
        }
        List<Map.Entry<String, Object>> rows = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                Object sortValue = sortValue(entry.getValue());
                if (equalTo == null || equalTo.equals(sortValue)) {
                    rows.add(new AbstractMap.SimpleEntry<>((String) entry.getKey(), entry.getValue()));
                }
            }
        }
        // The stored map is in key order and the sort is stable, so ties stay in key order.
        Collections.sort(rows, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                return Values.compareValues(sortValue(a.getValue()), sortValue(b.getValue()));
            }
        });
        if (limit > 0 && rows.size() > limit) {
            rows = rows.subList(rows.size() - limit, rows.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> row : rows) {
            result.put(row.getKey(), Values.copy(row.getValue()));
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }

    // The value of the ordering child of a row (null when there is no orderByChild).
    private Object sortValue(Object row) {
        if (orderBy == null) {
            return null;
        }
        return Values.get(row, FirebaseDatabase.split(orderBy));
    }
}
