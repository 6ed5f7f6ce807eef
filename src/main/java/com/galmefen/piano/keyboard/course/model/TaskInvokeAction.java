/*
 * Zero-argument Kotlin function that runs one of two lazy initializers on its Task when invoked:
 * kind 0 calls Task.lazyInit, any other value calls Task.lazyInitSecondary, and the result is
 * returned.
 */
package com.galmefen.piano.keyboard.course.model;

import kotlin.jvm.functions.Function0;

public final class TaskInvokeAction implements Function0 {
    public final int kind;
    public final Task task;

    public TaskInvokeAction(Task task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return Task.lazyInit(task);
            default:
                return Task.lazyInitSecondary(task);
        }
    }
}
