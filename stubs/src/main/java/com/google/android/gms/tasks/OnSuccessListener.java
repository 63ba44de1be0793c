// Stand-in for Google Play services' com.google.android.gms.tasks.OnSuccessListener.
// Small working replacement: called by Task with the result of a successful task.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
