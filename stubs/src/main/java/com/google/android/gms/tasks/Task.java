// Stand-in for Google Play services' com.google.android.gms.tasks.Task.
// Small working replacement: a task that is complete when made (see Tasks), holding either a result or
// an exception. Listeners and continuations run at once on the calling thread.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /**
     * No task is ever pending here, so unlike Play services this never throws
     * IllegalStateException.
     */
    public TResult getResult() {
        if (exception != null) throw new RuntimeExecutionException(exception);
        return result;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        return getResult();
    }

    public <R> Task<R> continueWithTask(Continuation<TResult, Task<R>> continuation) {
        try {
            return continuation.then(this);
        } catch (RuntimeExecutionException e) {
            return Tasks.forException((Exception) e.getCause());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) listener.onFailure(exception);
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
