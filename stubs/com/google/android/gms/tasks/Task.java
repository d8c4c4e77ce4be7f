// Stand-in for Google Play services Tasks: the outcome of an asynchronous call. Tasks made by the stand-ins are
// already finished (see Tasks); their listeners still run later, on the main looper.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
