// Stand-in for FirebaseUI's FirebaseRecyclerOptions: the query and model class an adapter follows, and the live
// list of its rows.
package com.firebase.ui.database;

import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

public class FirebaseRecyclerOptions<T> {
    final Query query;
    final Class<T> modelClass;
    // The rows, kept up to date by the adapter.
    final List<T> snapshots = new ArrayList<>();

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass) {
        this.query = query;
        this.modelClass = modelClass;
    }

    public List<T> getSnapshots() {
        return snapshots;
    }

    public static class Builder<T> {
        private Query query;
        private Class<T> modelClass;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(query, modelClass);
        }
    }
}
