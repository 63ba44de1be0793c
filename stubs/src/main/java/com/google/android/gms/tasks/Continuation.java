// Stand-in for Google Play services' com.google.android.gms.tasks.Continuation.
// Small working replacement: the step Task.continueWithTask runs on a finished task.
package com.google.android.gms.tasks;

public interface Continuation<TResult, TContinuationResult> {

    TContinuationResult then(Task<TResult> task) throws Exception;
}
