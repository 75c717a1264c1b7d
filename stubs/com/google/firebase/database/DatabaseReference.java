// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.Objects;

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

    // As in Firebase, the handler runs first on the value this client holds (null where no listener holds it);
    // when that is not the stored value, the database refuses it and the handler runs again on the stored value.
    // What it returns is written, then onComplete is posted to the main looper. A handler that throws aborts.
    public void runTransaction(final Transaction.Handler handler) {
        final FirebaseDatabase database = FirebaseDatabase.getInstance();
        Object base = database.held(path);
        DatabaseError failure = null;
        Transaction.Result result;
        while (true) {
            try {
                result = handler.doTransaction(new MutableData(Values.copy(base)));
            } catch (RuntimeException e) {
                failure = new DatabaseError(e.toString());
                result = Transaction.abort();
            }
            if (result.data == null || Objects.equals(base, database.read(path))) {
                break;
            }
            base = database.read(path);
        }
        if (result.data != null) {
            database.write(path, result.data.stored());
        }
        final boolean committed = result.data != null;
        final DatabaseError error = failure;
        final DataSnapshot snapshot = new DataSnapshot(getKey(), Values.copy(committed ? database.read(path) : base));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(error, committed, snapshot);
            }
        });
    }

    /**
     * Does nothing here; in Firebase it keeps this location's data synced on the device.
     */
    public void keepSynced(boolean keepSynced) {
    }
}
