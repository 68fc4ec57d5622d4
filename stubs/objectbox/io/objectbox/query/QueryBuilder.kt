// Stand-in for ObjectBox's QueryBuilder and Query (io.objectbox.query), used where ObjectBox serves
// no native library (Arm Linux): equality on strings and ascending order, run over the box's
// in-memory records.
package io.objectbox.query

import io.objectbox.Box
import io.objectbox.Property

/** Collects the conditions and the order of a [Query]. */
class QueryBuilder<T> internal constructor(private val box: Box<T>) {
    private val conditions = mutableListOf<Pair<Property<T>, String>>()
    private var order: Property<T>? = null

    /** Keeps the objects whose [property] equals [value], ignoring case as ObjectBox 2.x does. */
    fun equal(property: Property<T>, value: String): QueryBuilder<T> =
        apply { conditions += property to value }

    /** Sorts the results by [property], ascending, objects without a value first. */
    fun order(property: Property<T>): QueryBuilder<T> = apply { order = property }

    fun build(): Query<T> = Query(box, conditions.toList(), order)
}

/** A built query; each find runs it anew over the box's current contents. */
class Query<T> internal constructor(
    private val box: Box<T>,
    private val conditions: List<Pair<Property<T>, String>>,
    private val order: Property<T>?
) {
    fun find(): List<T> = find(0, 0)

    /** The results from [offset] on, at most [limit] of them (0: all). */
    fun find(offset: Long, limit: Long): List<T> = box.find(conditions, order, offset, limit)
}
