package app.flat

import com.google.flatbuffers.Table
import java.nio.ByteBuffer

/**
 * Base of the course file's FlatBuffers readers: flatbuffers-java's [Table] with its accessors
 * open to the list views and the course loader, plus typed reads of a field by its vtable slot
 * (4, 6, 8... for fields 0, 1, 2...). An absent field reads as null, false or 0.
 */
open class FlatTable : Table() {

    /** Absolute position of this table in [buffer]. */
    val position: Int get() = bb_pos

    val buffer: ByteBuffer get() = bb

    fun init(position: Int, buffer: ByteBuffer) {
        __reset(position, buffer)
    }

    /** Offset of the field at [slot] from [position], 0 when the field is absent. */
    fun fieldOffset(slot: Int): Int = __offset(slot)

    /** Absolute position of the table or vector that the offset stored at [offset] points to. */
    fun indirect(offset: Int): Int = __indirect(offset)

    /** Absolute position of the first element of the vector whose field offset is [fieldOffset]. */
    fun vectorStart(fieldOffset: Int): Int = __vector(fieldOffset)

    fun vectorLength(fieldOffset: Int): Int = __vector_len(fieldOffset)

    /** The string that the offset stored at the absolute [offset] points to. */
    fun readString(offset: Int): String? = __string(offset)

    fun stringField(slot: Int): String? {
        val o = fieldOffset(slot)
        return if (o != 0) readString(o + position) else null
    }

    fun boolField(slot: Int): Boolean {
        val o = fieldOffset(slot)
        return o != 0 && buffer.get(o + position) != 0.toByte()
    }

    fun intField(slot: Int): Int {
        val o = fieldOffset(slot)
        return if (o != 0) buffer.getInt(o + position) else 0
    }

    fun floatField(slot: Int): Float {
        val o = fieldOffset(slot)
        return if (o != 0) buffer.getFloat(o + position) else 0f
    }

    /** Points [table] at the table in the field at [slot]; null when the field is absent. */
    fun <T : FlatTable> tableField(slot: Int, table: T): T? {
        val o = fieldOffset(slot)
        if (o == 0) return null
        table.init(indirect(o + position), buffer)
        return table
    }

    /** Length of the vector in the field at [slot], 0 when the field is absent. */
    fun vectorSize(slot: Int): Int {
        val o = fieldOffset(slot)
        return if (o != 0) vectorLength(o) else 0
    }

    /** The string at [index] of the string vector in the field at [slot]. */
    fun stringAt(slot: Int, index: Int): String? =
        readString(vectorStart(fieldOffset(slot)) + index * 4)

    /** Points [table] at the table at [index] of the table vector in the field at [slot]. */
    fun <T : FlatTable> tableAt(slot: Int, index: Int, table: T): T {
        table.init(indirect(vectorStart(fieldOffset(slot)) + index * 4), buffer)
        return table
    }

    /** Every string of the string vector in the field at [slot]. */
    fun strings(slot: Int): List<String> = List(vectorSize(slot)) { stringAt(slot, it) ?: "" }
}
