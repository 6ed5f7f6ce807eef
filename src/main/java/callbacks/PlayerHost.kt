package callbacks

/**
 * The screen that hosts an ExoPlayer fragment and hears its buffering, start and errors.
 */
interface PlayerHost
