// Stand-in for Google Play services' com.google.android.gms.tasks.OnCompleteListener.
// Small working replacement: called by Task once it is complete, whether it succeeded or failed.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
