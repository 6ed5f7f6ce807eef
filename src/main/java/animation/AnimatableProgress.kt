package animation

/**
 * A progress view that [ProgressAnimation] moves frame by frame.
 */
interface AnimatableProgress {
    fun setAnimateProgress(value: Float)
}
