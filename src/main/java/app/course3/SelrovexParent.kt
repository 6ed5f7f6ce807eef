package app.course3

/**
 * The songbook screen that hosts the level selection; the level screen reaches its top bar and
 * child fragments through it.
 */
interface SelrovexParent {
    /** Opens the pianist level selection over the songbook. */
    fun showLevelSelect()
}
