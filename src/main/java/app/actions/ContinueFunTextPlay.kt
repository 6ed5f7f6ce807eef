package app.actions

/**
 * What the app's own update popup runs when the user skips the update and goes on into the app.
 */
fun interface ContinueFunTextPlay {
    operator fun invoke()
}
