package com.google.android.play.core.tasks;

/**
 * Stand-in for Play Core's Task: here every task is already complete with its result, so a success
 * listener added to it is called at once.
 */
public final class Task<ResultT> {
    private final ResultT result;

    public Task(ResultT result) {
        this.result = result;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        listener.onSuccess(result);
        return this;
    }
}
