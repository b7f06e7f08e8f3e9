// Stand-in for Google Play services' Task (Play services are not available): the result of a finished job.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result; throws IllegalStateException for a failed task. */
    public abstract TResult getResult();

    /** The listener is called on the main thread. */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
