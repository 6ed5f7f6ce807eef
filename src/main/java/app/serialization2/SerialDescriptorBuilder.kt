/*
 * Collects a descriptor's elements in four parallel lists, where index i in each list describes
 * the same element.
 */
package app.serialization2

class SerialDescriptorBuilder(val serialName : String) {

    val elementNames = ArrayList<String>()
    private val elementNameSet = HashSet<String>()
    val elementDescriptors = ArrayList<TypeDescriptor>()
    val elementAnnotations = ArrayList<List<Annotation>>()
    val elementOptionals = ArrayList<Boolean>()
    var annotations: List<Annotation> = emptyList()

    companion object {
        // The name set rejects duplicates, and require then throws IllegalArgumentException before
        // any list is touched, so the lists stay aligned. Each element gets empty annotations and
        // an optional flag of false.
        fun addElement(builder : SerialDescriptorBuilder, name: String, descriptor: TypeDescriptor) {
            val annotations = emptyList<Annotation>()
            require(builder.elementNameSet.add(name)) { "Element with name '$name' is already registered in ${builder.serialName}" }
            builder.elementNames.add(name)
            builder.elementDescriptors.add(descriptor)
            builder.elementAnnotations.add(annotations)
            builder.elementOptionals.add(false)
        }
    }
}
