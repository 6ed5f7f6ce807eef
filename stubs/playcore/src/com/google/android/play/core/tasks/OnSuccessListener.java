package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's OnSuccessListener (the Play Core library is not served here): called
 * with the result of a task that succeeded.
 */
public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
