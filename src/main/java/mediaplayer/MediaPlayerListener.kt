package mediaplayer

/**
 * The screen that shows a video or audio event's media fragment.
 */
interface MediaPlayerListener
