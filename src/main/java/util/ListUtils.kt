package util

/** List helpers of the course code. */
object ListUtils {

    /** The element after [index] in [list]; null when [index] is its last index or past it. */
    @JvmStatic
    fun elementAfter(index: Int, list: List<*>): Any? = list.getOrNull(index + 1)
}
