package listeners

/**
 * The screen that hosts the retry / next / exit overlay and carries out its buttons.
 */
interface TaskNavigationOverlayListener
