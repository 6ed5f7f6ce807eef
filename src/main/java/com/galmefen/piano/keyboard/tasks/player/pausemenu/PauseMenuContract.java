package com.galmefen.piano.keyboard.tasks.player.pausemenu;

/**
 * Declares no members, so implementing it adds no obligations.
 */
public interface PauseMenuContract {}
