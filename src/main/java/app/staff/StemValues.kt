package app.staff

/**
 * A chord's stem geometry as StaffView computes it: the tail size, the tail's inset beside the stem
 * ([stemX]) and its overhang past the stem end ([stemLength]), the stem's bounds and height, its
 * stroke width, whether the tails are hidden (beamed stems) and the tail drawables.
 */
class StemValues(
    val tailWidth: Int,
    val tailHeight: Int,
    val stemX: Int,
    val stemLength: Int,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    val stemHeight: Int,
    val strokeWidth: Int,
    val hidden: Boolean,
    val tailInfo: StemTailInfo
) {
    /** Notes of an up-stemmed chord sit this far below the chord view's top. */
    val stemOffset: Int
        get() = stemHeight

    /** The border is the stem widened by the tail's inset. */
    val borderWidth: Int
        get() = strokeWidth + stemX

    val borderVerticalInset: Int
        get() = stemLength
}
