package com.google.android.play.core.install;

/** Stand-in for Play Core's InstallState: the status of an update being installed. */
public final class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
