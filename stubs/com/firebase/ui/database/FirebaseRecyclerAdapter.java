// Stand-in for FirebaseUI's FirebaseRecyclerAdapter: a RecyclerView adapter whose rows follow a query once
// startListening() is called.
package com.firebase.ui.database;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    // The data of each row: its key gives getRef, its value tells which rows changed.
    private final List<DataSnapshot> rows = new ArrayList<>();
    private ValueEventListener listener;

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    /**
     * Each call here adds another listener and keeps only the newest in the field; FirebaseUI's
     * startListening does nothing while the adapter is already listening.
     */
    public void startListening() {
        listener = options.query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Convert every row first: a failing conversion throws and leaves the old rows as they were.
                List<T> models = new ArrayList<>();
                final List<DataSnapshot> newRows = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    models.add(child.getValue(options.modelClass));
                    newRows.add(child);
                }
                // As FirebaseUI does, tell the list which rows were inserted, removed, moved or changed, so the
                // rows it has bound keep their positions.
                DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return rows.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return newRows.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldPosition, int newPosition) {
                        return rows.get(oldPosition).getKey().equals(newRows.get(newPosition).getKey());
                    }

                    @Override
                    public boolean areContentsTheSame(int oldPosition, int newPosition) {
                        return rows.get(oldPosition).getValue().equals(newRows.get(newPosition).getValue());
                    }
                });
                options.snapshots.clear();
                options.snapshots.addAll(models);
                rows.clear();
                rows.addAll(newRows);
                diff.dispatchUpdatesTo(FirebaseRecyclerAdapter.this);
            }

            // A cancelled query is ignored here; FirebaseUI passes its error to the adapter's
            // onError.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    // Stops following the query; the rows stay as they are.
    public void stopListening() {
        if (listener != null) {
            options.query.removeEventListener(listener);
            listener = null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, options.snapshots.get(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);

    @Override
    public int getItemCount() {
        return options.snapshots.size();
    }

    public DatabaseReference getRef(int position) {
        return options.query.getRef().child(rows.get(position).getKey());
    }
}
