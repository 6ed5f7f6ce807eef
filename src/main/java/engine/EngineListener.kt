package engine

/**
 * Hears whether the task's input engine accepts notes; a screen without controls for it keeps
 * this default, which changes nothing.
 */
interface EngineListener {
    fun setEnabledState(enabled: Boolean) {}
}
