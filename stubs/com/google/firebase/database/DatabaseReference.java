// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null, null, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(FirebaseDatabase.join(path, pathString));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // Writes at once (listeners are posted), then gives an already successful Task.
    public Task<Void> setValue(Object value) {
        FirebaseDatabase.getInstance().write(path, value);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    // Runs the handler at once on the data as it is now (this process is the only writer), writes what it returns,
    // then posts onComplete to the main looper.
    public void runTransaction(final Transaction.Handler handler) {
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        final Transaction.Result result = handler.doTransaction(new MutableData(Values.copy(database.read(path))));
        if (result.data != null) {
            database.write(path, result.data.stored());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, result.data != null, new DataSnapshot(getKey(), Values.copy(database.read(path))));
            }
        });
    }

    public void keepSynced(boolean keepSynced) {
    }
}
