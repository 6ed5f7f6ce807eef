/*
 * The parts taken out of PianoKeyView.kt so that it builds: branches and
 * members that copy library code (no project code constructs them; the libraries hold that
 * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of
 * the build (left-out.txt).
 */

// lines 53-61 of the first commit's PianoKeyView.kt
    /**
     * Stores the state, pushes it into the layer, then schedules a redraw that may be requested
     * from any thread.
     */
    fun setOverlayState(value: KeyboardView.KeyOverlayState) {
        overlayState = value
        drawableStateChanged()
        postInvalidate()
    }
