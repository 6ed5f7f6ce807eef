package keyboardtask

/**
 * The screen that plays a keyboard task, as the task fragment holds it (it reaches the player's
 * pause, resume and MIDI keyboard through it).
 */
interface ActivityCallbacks
