/*
 * Types the staff task's host as a PlayerMessageListener, adding nothing else.
 */
package com.galmefen.piano.keyboard.tasks.staff;

import com.galmefen.piano.keyboard.tasks.player.PlayerMessageListener;

public interface StaffContract extends PlayerMessageListener {}
