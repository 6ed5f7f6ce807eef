package com.galmefen.piano.keyboard.tasks.player.pausemenu;

/**
 * The screen under the pause menu: it leaves the task or plays it again from the start.
 */
public interface PauseMenuContract {
    void onPauseMenuBack();

    void onPauseMenuReplay();
}
