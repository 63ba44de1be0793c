// Stand-in for Google Play services' com.google.android.gms.tasks.RuntimeExecutionException.
// Small working replacement: thrown by Task.getResult() of a failed task, wrapping its exception.
package com.google.android.gms.tasks;

public class RuntimeExecutionException extends RuntimeException {

    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
