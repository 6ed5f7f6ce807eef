/*
 * Adapts a Bolts continuation to one of two ConfigFile handlers chosen by kind: 0 passes the
 * finished task to handleFetchedTask and any other value passes it to handleCompletedTask, and the
 * handler's result is returned.
 */
package com.galmefen.piano.keyboard.config;

import bolts.Continuation;
import bolts.Task;

public final class ConfigFileThenAction implements Continuation {
    public final int kind;
    public final ConfigFile configFile;

    public ConfigFileThenAction(ConfigFile configFile, int kind) {
        this.kind = kind;
        this.configFile = configFile;
    }

    @Override
    public final Object then(Task task) {
        switch (kind) {
            case 0:
                return configFile.handleFetchedTask(task);
            default:
                return configFile.handleCompletedTask(task);
        }
    }
}
