package videotask

/**
 * The screen that plays a video task.
 */
interface VideoTaskListener
