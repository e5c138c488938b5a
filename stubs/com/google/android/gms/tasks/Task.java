// Stand-in for Play services' Task (not served here): an already completed task holding its result.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /**
     * Always true here, unlike Play services, where a pending task reports false.
     */
    public boolean isComplete() {
        return true;
    }

    public Exception getException() {
        return null;
    }

    public boolean isCanceled() {
        return false;
    }

    public T getResult() {
        return result;
    }
}
