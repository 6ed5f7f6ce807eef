package ranges

import kotlin.ranges.IntProgression
import kotlin.ranges.IntRange

/** Helpers for clamping values and building int ranges and progressions. */
public open class RangeUtils : RangeUtilsBase(0) {

    public companion object {
        /** Clamps [value] to the range -(Long.MAX_VALUE / 2)..(Long.MAX_VALUE / 2). */
        @JvmStatic
        public fun coerceToHalfRange(value: Long): Long {
            // The limit 4611686018427387903 is Long.MAX_VALUE / 2, matching the documented half
            // range.
            if (value < -4611686018427387903L) {
                return -4611686018427387903L
            }
            if (value > 4611686018427387903L) {
                return 4611686018427387903L
            }
            return value
        }

        /** Returns a progression over [range] with the given positive [step], keeping the range's direction. */
        @JvmStatic
        public fun step(range: IntRange, step: Int): IntProgression {
            // Zero and negative steps throw before any progression is built.
            val isPositive = step > 0
            if (!isPositive) {
                throw IllegalArgumentException("Step must be positive, was: $step.")
            }
            // The new step takes its sign from range.step, so the direction is kept.
            return IntProgression.fromClosedRange(range.first, range.last, if (range.step > 0) step else -step)
        }

        /** Returns the range from [start] up to, but not including, [end]. */
        @JvmStatic
        public fun until(start: Int, end: Int): IntRange {
            // end - 1 would overflow at Int.MIN_VALUE, so that case returns the empty range. For
            // example, until(5, 8) gives 5..7.
            if (end <= Int.MIN_VALUE) {
                return IntRange.EMPTY
            }
            return IntRange(start, end - 1)
        }
    }
}
