package app.network

/**
 * Orders strings character by character from index 4 onward, then by length.
 */
class VersionComparator : Comparator<String> {
    // Characters before index 4 are not compared.
    override fun compare(a: String, b: String): Int {
        val min = Math.min(a.length, b.length)
        for (index in 4 until min) {
            val mapValue = a.get(index)
            val mapValue2 = b.get(index)
            if (mapValue != mapValue2) {
                return if (mapValue.compareTo(mapValue2) < 0) -1 else 1
            }
        }
        // When the compared part matches, the shorter string sorts first: "abc" vs "wxyz" gives
        // -1. "abcd" vs "wxyz" gives 0, because nothing is compared.
        return if (a.length == b.length) 0 else if (a.length < b.length) -1 else 1
    }
}
