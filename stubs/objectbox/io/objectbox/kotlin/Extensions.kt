// Stand-in for objectbox-kotlin's query builder DSL (io.objectbox.kotlin), used where ObjectBox
// serves no native library (Arm Linux).
package io.objectbox.kotlin

import io.objectbox.Box
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder

/** Builds a query of this box with [block] applied to its builder. */
inline fun <T> Box<T>.query(block: QueryBuilder<T>.() -> Unit): Query<T> = query().apply(block).build()
