package keyboardtask

/**
 * The screen a keyboard task reports to.
 */
interface KeyboardTaskListener
