// Stand-in for ObjectBox's ModelBuilder (io.objectbox), used where ObjectBox serves no native
// library (Arm Linux): the model becomes one line per entity ("Name:id") and property
// ("Name.property:id"), which BoxStore checks the registered entities against.
package io.objectbox

/** Collects the entities and properties of the model; [build] gives its bytes. */
class ModelBuilder {
    private val lines = mutableListOf<String>()

    fun lastEntityId(id: Int, uid: Long) {}

    fun lastIndexId(id: Int, uid: Long) {}

    fun lastRelationId(id: Int, uid: Long) {}

    fun entity(name: String) = EntityBuilder(name)

    fun build(): ByteArray = lines.joinToString("\n").toByteArray()

    inner class EntityBuilder(private val name: String) {
        fun id(id: Int, uid: Long) = apply { lines += "$name:$id" }

        fun lastPropertyId(id: Int, uid: Long) = this

        fun property(name: String, type: Int) = PropertyBuilder("${this.name}.$name")

        fun entityDone() {}
    }

    inner class PropertyBuilder(private val name: String) {
        fun id(id: Int, uid: Long) = apply { lines += "$name:$id" }

        fun flags(flags: Int) = this

        fun indexId(id: Int, uid: Long) = this
    }
}
