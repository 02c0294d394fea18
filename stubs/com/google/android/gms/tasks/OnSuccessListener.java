// Stand-in for Play services tasks (com.google.android.gms.tasks, not served here): tasks that have already finished.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
