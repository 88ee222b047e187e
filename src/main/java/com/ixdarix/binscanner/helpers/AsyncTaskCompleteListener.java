package com.ixdarix.binscanner.helpers;

/**
 * Called back by a dialog or task once its work is done.
 */
public interface AsyncTaskCompleteListener<T> {
    void onTaskCompleted(T result);
}
