/*
 * Holds a beam's type and optional number. equals and hashCode compare both fields. type must be
 * set before equals, hashCode or toString, or reading it throws.
 */
package app.staff

import com.galmefen.piano.keyboard.staff.BeamType

class Beam {
    lateinit var type: BeamType
    var number: Int? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Beam) return false

        if (type != other.type) return false
        if (number != other.number) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (number?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Beam(type=$type, number=$number)"
    }
}
