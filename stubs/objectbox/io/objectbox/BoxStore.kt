// Stand-in for ObjectBox's BoxStore and BoxStoreBuilder (io.objectbox), used where ObjectBox serves
// no native library (Arm Linux): an in-memory store, one per build(), holding a Box for each
// registered entity type.
package io.objectbox

/** Builds a [BoxStore] from the model that MyObjectBox makes and the entities it registers. */
class BoxStoreBuilder(private val model: ByteArray) {
    private val entities = mutableListOf<EntityInfo<*>>()

    fun entity(entityInfo: EntityInfo<*>) {
        entities += entityInfo
    }

    /** The store lives in memory, so it needs no files directory from the context. */
    fun androidContext(context: Any): BoxStoreBuilder = this

    fun build(): BoxStore = BoxStore(model, entities)
}

/**
 * The boxes of the registered entity types. Each entity and property must be in the model with
 * the same ids as in its EntityInfo.
 */
class BoxStore internal constructor(model: ByteArray, entities: List<EntityInfo<*>>) {
    private val boxes: Map<Class<*>, Box<*>>

    init {
        val declared = String(model).lines().toSet()
        boxes = entities.associate { info ->
            val name = info.getEntityName()
            val properties = info.getAllProperties().map { "$name.${it.name}:${it.id}" }
            (listOf("$name:${info.getEntityId()}") + properties).firstOrNull { it !in declared }
                ?.let { throw IllegalStateException("Not in the model: $it") }
            info.getEntityClass() to Box(this, info)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> boxFor(entityClass: Class<T>): Box<T> = boxes[entityClass] as Box<T>?
        ?: throw IllegalArgumentException("${entityClass.name} is not an entity of this store")
}
