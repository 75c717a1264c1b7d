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
    private final List<String> keys = new ArrayList<>();
    // The stored value of each row, to tell which rows changed.
    private final List<Object> values = new ArrayList<>();

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        options.query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Convert every row first: a failing conversion throws and leaves the old rows as they were.
                List<T> models = new ArrayList<>();
                final List<String> newKeys = new ArrayList<>();
                final List<Object> newValues = new ArrayList<>();
                for (DataSnapshot child : snapshot.getChildren()) {
                    models.add(child.getValue(options.modelClass));
                    newKeys.add(child.getKey());
                    newValues.add(child.getValue());
                }
                // As FirebaseUI does, tell the list which rows were inserted, removed, moved or changed, so the
                // rows it has bound keep their positions.
                DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return keys.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return newKeys.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldPosition, int newPosition) {
                        return keys.get(oldPosition).equals(newKeys.get(newPosition));
                    }

                    @Override
                    public boolean areContentsTheSame(int oldPosition, int newPosition) {
                        return values.get(oldPosition).equals(newValues.get(newPosition));
                    }
                });
                options.snapshots.clear();
                options.snapshots.addAll(models);
                keys.clear();
                keys.addAll(newKeys);
                values.clear();
                values.addAll(newValues);
                diff.dispatchUpdatesTo(FirebaseRecyclerAdapter.this);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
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
        return options.query.getRef().child(keys.get(position));
    }
}
