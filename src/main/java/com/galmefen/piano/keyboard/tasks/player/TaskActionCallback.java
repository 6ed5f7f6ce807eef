/*
 * Kotlin no-argument callback bound to a TaskPlayerActivity and a Task. On invoke, action 0
 * restarts that task and any other value starts it, and the result is always Unit.INSTANCE.
 */
package com.galmefen.piano.keyboard.tasks.player;

import com.galmefen.piano.keyboard.course.model.Task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class TaskActionCallback implements Function0 {
    public final int action;
    public final TaskPlayerActivity activity;
    public final Task $task;

    public TaskActionCallback(TaskPlayerActivity taskPlayerActivity, Task task, int action) {
        this.action = action;
        this.activity = taskPlayerActivity;
        this.$task = task;
    }

    @Override
    public final Object invoke() {
        Task task = this.$task;
        TaskPlayerActivity taskPlayerActivity = this.activity;
        // Any action other than 0, negative values included, takes the startTask branch.
        switch (this.action) {
            case 0:
                {
                    taskPlayerActivity.restartTask(task);
                    return Unit.INSTANCE;
                }
            default:
                {
                    taskPlayerActivity.startTask(task);
                    return Unit.INSTANCE;
                }
        }
    }
}
