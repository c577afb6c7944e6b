// Stand-in for Play services' TaskCompletionSource, which no registry here serves: keeps the
// outcome it is given, once.
package com.google.android.gms.tasks;

/**
 * Lacks getTask and the trySet methods of Play services' class.
 */
public class TaskCompletionSource<T> {
    public boolean complete;
    public T result;
    public Exception exception;

    public void setResult(T value) {
        checkNotComplete();
        result = value;
    }

    public void setException(Exception failure) {
        checkNotComplete();
        exception = failure;
    }

    private void checkNotComplete() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
    }
}
