/*
 * Copies a builder's element names, descriptors, annotations and optional flags into arrays, which
 * are then read by index. It builds a name-to-index map for indexOf. Equality compares the serial
 * name, the type parameters, the count and each element's descriptor name and kind. The hash code
 * is computed lazily and cached.
 */
package app.serialization2

import app.dispatch.TaskDispatcher
import cache.TypeCache
import cache.toDescriptorArray
import core.LoadCallback

/**
 * count is taken separately from the builder. toString and equals index the element arrays from 0
 * to count - 1, so a count larger than the builder's element count throws an out-of-bounds
 * exception there.
 */
class SerialDescriptorImpl(private val serialName: String, override val kind: LoadCallback, override val count: Int,
                           typeParameters: List<TypeDescriptor>, builder: SerialDescriptorBuilder) : TypeDescriptor, TypeCache {

    override val name: String
        get() = serialName
    override val isNullable: Boolean
        get() = false
    override val annotations: List<Annotation> = builder.annotations

    private val uniqueElementNames: HashSet<String> = builder.elementNames.toHashSet()
    private val elementNames: Array<String> = builder.elementNames.toTypedArray<String>()
    private val elementDescriptors: Array<TypeDescriptor> =
        toDescriptorArray(builder.elementDescriptors)
    private val elementAnnotations: Array<List<Annotation>> =
        builder.elementAnnotations.toTypedArray()
    private val elementOptional: BooleanArray =
        builder.elementOptionals.toBooleanArray()
    // Position of each element, looked up by its name
    private val indexByName: Map<String, Int> = elementNames.withIndex()
        .map { it.value to it.index }.toMap()

    private val typeParameterDescriptors: Array<TypeDescriptor> = toDescriptorArray(typeParameters)

    /**
     * Computed at most once, on the first hashCode call, by an initializer that is given this
     * descriptor.
     */
    private val hashCodeValue: Int by lazy(TaskDispatcher(this, 29))

    override val isInline :Boolean
        get() = false

    // -3 marks a name that is not an element of this descriptor
    override fun indexOf(name: String): Int = indexByName[name] ?: -3

    override fun getNameAt(index: Int): String = elementNames[index]

    override fun getElementNames(): Set<String> = uniqueElementNames

    override fun getElementAnnotations(index: Int): List<Annotation> = elementAnnotations[index]

    override fun getElement(index: Int): TypeDescriptor = elementDescriptors[index]

    /**
     * Returns the element's optional flag, which addElement always sets to false.
     */
    override fun isFlagged(index: Int): Boolean = elementOptional.get(index)

    /**
     * Element names and annotations are not compared. For example, Point(x: Int, y: Int) and
     * Point(a: Int, b: Int) are equal when their element descriptors match in name and kind.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only another SerialDescriptorImpl can be equal, whatever other TypeDescriptor has the
        // same shape.
        if (other is SerialDescriptorImpl) {
            if (serialName != other.name ||
                !typeParameterDescriptors.contentEquals(other.typeParameterDescriptors) ||
                count != other.count
            ) return false
            // Structural equality
            for (i in 0..<count)
                if (elementDescriptors.get(i).name != other.getElement(i).name ||
                    elementDescriptors.get(i).kind != other.getElement(i).kind
                ) return false
            return true
        }
        return false
    }

    override fun hashCode(): Int = hashCodeValue

    /**
     * For example, serial name "Point" with elements x and y whose descriptors are named "Int"
     * prints "Point(x: Int, y: Int)".
     */
    override fun toString(): String =
        (0..<count).joinToString(", ", serialName + '(', ")") { i -> elementNames.get(i) + ": " + getElement(i).name }
}
