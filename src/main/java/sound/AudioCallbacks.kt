package sound

/**
 * The screen that owns the audio a task fragment plays.
 */
interface AudioCallbacks
