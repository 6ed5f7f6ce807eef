/*
 * Reverse natural ordering by swapping operands; reversed() returns AscendingOrder.
 */
package sorting.order

public object DescendingOrder : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = AscendingOrder
}
