package ranges

/**
 * A range of values of type `Char`.
 */
public class CharRange(start: Char, endInclusive: Char) : CharProgression(start, endInclusive) {

    override fun equals(other: Any?): Boolean {
        // Every empty range equals every other, whatever its bounds; hashCode returns -1 for all
        // of them.
        return other is CharRange && ((first > last && other.first > other.last) || (first == other.first && last == other.last))
    }

    override fun hashCode(): Int {
        return if (first > last) -1 else (31 * first.code + last.code)
    }

    override fun toString(): String = "$first..$last"

    companion object {
        /** An empty range of values of type Char. */
        public val EMPTY: CharRange = CharRange('\u0001', '\u0000')
    }
}
