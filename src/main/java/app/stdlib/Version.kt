/*
 * Every Version holds the same packed value, so compareTo always returns 0, any two instances are
 * equal, and toString is fixed; DEFAULT is a single shared instance.
 */
package app.stdlib

class Version : Comparable<Version> {

    companion object {
        @JvmField
        val DEFAULT = Version()
    }

    // 2.2.0 packed as (major shl 16) or (minor shl 8) or patch
    private val value = 131584
    override fun compareTo(other: Version): Int {
        return value - other.value
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is Version && this.value == other.value
    }

    override fun hashCode(): Int {
        return value
    }

    override fun toString(): String {
        return "2.2.0"
    }
}
