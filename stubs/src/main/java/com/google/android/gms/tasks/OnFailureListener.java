// Stand-in for Google Play services' com.google.android.gms.tasks.OnFailureListener.
// Small working replacement: called by Task with the exception of a failed task.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
