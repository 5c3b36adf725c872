/*
 * Stand-in for Google Play services' Task, which is not served as a jar: a task that is already
 * finished, with only the members this app calls.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T mResult;
    private final boolean mSuccessful;

    public Task(T result, boolean successful) {
        mResult = result;
        mSuccessful = successful;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (mSuccessful) listener.onSuccess(mResult);
        return this;
    }
}
