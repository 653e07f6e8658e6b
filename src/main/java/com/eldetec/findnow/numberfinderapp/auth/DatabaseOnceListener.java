/*
 * Turns one read of a realtime database query into a task that completes with a Result. fetch
 * attaches this object as a single-value listener. The first callback then completes the task with
 * the value, or with a failure status, and detaches the listener. Each instance can fetch only
 * once, because its completion source can be given only one result.
 */
package com.eldetec.findnow.numberfinderapp.auth;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

class DatabaseOnceListener<T> implements ValueEventListener {

    private com.google.android.gms.tasks.TaskCompletionSource<Result<T>> taskSource = new com.google.android.gms.tasks.TaskCompletionSource<>();
    private Query reference;

    public DatabaseOnceListener(Query reference) {
        this.reference = reference;
    }

    /**
     * Call once per instance; a second delivery would try to set an already-set result.
     */
    public com.google.android.gms.tasks.Task<Result<T>> fetch() {
        reference.addListenerForSingleValueEvent(this);
        return taskSource.getTask();
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {
            // This is an unchecked cast. A value of another type only fails later, where the
            // caller uses it as T.
            T data = (T) dataSnapshot.getValue();
            taskSource.setResult(Result.success(data));
        } else {
            // A path with no data counts as a failure, not as a success with null.
            taskSource.setResult(Result.failure(Result.Status.ERR_DB_DOES_NOT_EXIST));
        }

        reference.removeEventListener(this);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        Result.Status status;
        // DISCONNECTED and NETWORK_ERROR both map to ERR_DB_NETWORK_FAILURE; any other code maps
        // to ERR_DB_READ_FAILED.
        switch (error.getCode()) {
            case DatabaseError.PERMISSION_DENIED:
                status = Result.Status.ERR_DB_PERMISSION_DENIED;
                break;
            case DatabaseError.DISCONNECTED:
            case DatabaseError.NETWORK_ERROR:
                status = Result.Status.ERR_DB_NETWORK_FAILURE;
                break;
            default:
                status = Result.Status.ERR_DB_READ_FAILED;
                break;
        }
        taskSource.setResult(Result.failure(status));
        reference.removeEventListener(this);
    }
}
