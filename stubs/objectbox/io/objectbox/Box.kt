// Stand-in for ObjectBox's Box (io.objectbox), used where ObjectBox serves no native library (Arm
// Linux): the objects of one entity type, kept in memory as the values their cursor collects.
package io.objectbox

import io.objectbox.query.QueryBuilder
import java.util.Date
import java.util.TreeMap

/**
 * Stores, reads and removes objects of one entity type. Each object is kept as its property values
 * by property id; reading makes a new object from them.
 */
class Box<T> internal constructor(private val store: BoxStore, private val info: EntityInfo<T>) {
    private val records = TreeMap<Long, Map<Int, Any>>()
    private var lastId = 0L

    /** A new object with the values stored under [id], or null when there is none. */
    operator fun get(id: Long): T? = synchronized(records) { records[id]?.let { read(id, it) } }

    /** Stores [entity]; an id of 0 gets the next free id, which the cursor writes back. */
    fun put(entity: T): Long =
        synchronized(records) { info.getCursorFactory().createCursor(Transaction(), 0, store).put(entity) }

    fun put(entities: Collection<T>) = entities.forEach { put(it) }

    /** Every stored object, in id order. */
    val all: List<T> get() = find(emptyList(), null, 0, 0)

    fun remove(entity: T) {
        synchronized(records) { records.remove(info.getIdGetter().getId(entity)) }
    }

    fun removeAll() = synchronized(records) { records.clear() }

    fun count(): Long = synchronized(records) { records.size.toLong() }

    fun query(): QueryBuilder<T> = QueryBuilder(this)

    /** Keeps [values] under [id], or under the next id when it is 0, and returns that id. */
    internal fun write(id: Long, values: Map<Int, Any>): Long {
        val key = if (id == 0L) lastId + 1 else id
        lastId = maxOf(lastId, key)
        records[key] = values
        return key
    }

    /**
     * The objects whose string properties equal the [conditions] (ignoring case), in id order or by
     * [order]; [limit] 0 takes all from [offset] on.
     */
    internal fun find(
        conditions: List<Pair<Property<T>, String>>,
        order: Property<T>?,
        offset: Long,
        limit: Long
    ): List<T> =
        synchronized(records) {
            records.entries
                .filter { (_, values) ->
                    conditions.all { (property, value) -> value.equals(values[property.id] as String?, true) }
                }
                .sortedWith(compareBy { (_, values) -> order?.let { values[it.id] as Comparable<*>? } })
                .drop(offset.toInt())
                .let { if (limit > 0) it.take(limit.toInt()) else it }
                .map { (id, values) -> read(id, values) }
        }

    /**
     * A new object from stored values: by its no-argument constructor with each field set by
     * property name, or else by the constructor that takes every property in order.
     */
    @Suppress("UNCHECKED_CAST")
    private fun read(id: Long, values: Map<Int, Any>): T {
        val properties = info.getAllProperties()
        val args = properties.map {
            val value = if (it === info.getIdProperty()) id else values[it.id]
            if (it.type == Date::class.java && value != null) Date(value as Long) else value
        }
        val type = info.getEntityClass()
        val noArgs = type.declaredConstructors.firstOrNull { it.parameterCount == 0 }
            ?: return type.declaredConstructors.first { it.parameterCount == properties.size }
                .newInstance(*args.toTypedArray()) as T
        return (noArgs.newInstance() as T).also { entity ->
            properties.forEachIndexed { i, property ->
                type.getDeclaredField(property.name).apply { isAccessible = true }.set(entity, args[i])
            }
        }
    }
}
