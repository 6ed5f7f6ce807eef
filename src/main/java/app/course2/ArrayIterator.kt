package app.course2

import app.collection.IndexedCollection
import org.w3c.dom.NodeList
import java.util.NoSuchElementException

/**
 * Iterator over several collection and array kinds.
 *
 * Which source type is in use is encoded via [kind]; the single [next]
 * implementation then dispatches on it. Callers always pass a
 * matchingly-typed source, so the unchecked casts are safe—a mismatch
 * is a bug at the call site, not a runtime input.
 */
class ArrayIterator(private val source: Any, private val kind: Int) :
    Iterator<Any?> {
    /**
     * Index of the next element; only next() advances it.
     */
    private var i: Int

    constructor(array: Array<Any?>) : this(array, 6)

    /** kind == 8: iterate an XML NodeList. */
    constructor(list: NodeList) : this(list, 8)

    constructor(array: ByteArray) : this(array, 1)

    constructor(array: IntArray) : this(array, 2)

    constructor(array: LongArray) : this(array, 3)

    constructor(array: ShortArray) : this(array, 4)

    /**
     * Kinds 0, 5 and 7 have no typed constructor here, so callers must pass a matching source to
     * the primary one. Any kind not listed is treated as a NodeList.
     */
    override fun hasNext(): Boolean = when (kind) {
        0 -> i < (source as ProgressView).size
        1 -> i < (source as ByteArray).size
        2 -> i < (source as IntArray).size
        3 -> i < (source as LongArray).size
        4 -> i < (source as ShortArray).size
        5 -> i < (source as AbstractList<*>).size
        6 -> i < (source as Array<*>).size
        7 -> i < (source as IndexedCollection).size()
        else -> i < (source as NodeList).length
    }

    /**
     * Primitive arrays come back as unsigned values. For example, byte -1 yields UByte 255 and int
     * -1 yields UInt 4294967295.
     */
    override fun next(): Any? {
        when (kind) {
            0 -> {
                val x = i++
                return (source as ProgressView)[x]
            }
            1 -> {
                // The check happens before the increment, so i stays at size once the array is
                // exhausted.
                if (i >= (source as ByteArray).size)
                    throw NoSuchElementException(i.toString())
                val x = i++
                return source[x].toUByte()
            }
            2 -> {
                if (i >= (source as IntArray).size)
                    throw NoSuchElementException(i.toString())
                val x = i++
                return source[x].toUInt()
            }
            3 -> {
                if (i >= (source as LongArray).size)
                    throw NoSuchElementException(i.toString())
                val x = i++
                return source[x].toULong()
            }
            4 -> {
                if (i >= (source as ShortArray).size)
                    throw NoSuchElementException(i.toString())
                val x = i++
                return source[x].toUShort()
            }
            5 -> {
                if (!hasNext()) {
                    throw NoSuchElementException()
                }
                return (source as AbstractList<*>)[i++]
            }
            6 -> try {
                return (source as Array<*>)[i++]
            } catch (e: ArrayIndexOutOfBoundsException) {
                // Undo the increment before reporting the end.
                i--
                throw NoSuchElementException(e.message)
            }
            7 -> {
                val ii = i++
                return (source as IndexedCollection).elementAt(ii)
            }
            else -> {
                // NodeList.item returns null past the end rather than throwing.
                val x = i++
                return (source as NodeList).item(x)
            }
        }
    }

    init {
        i = 0
    }
}
