// Stand-in for ObjectBox's CursorFactory and IdGetter (io.objectbox.internal), used where ObjectBox
// serves no native library (Arm Linux): the interfaces the generated entity classes implement.
package io.objectbox.internal

import io.objectbox.BoxStore
import io.objectbox.Cursor
import io.objectbox.Transaction

/** Makes the generated cursor that writes one entity type. */
interface CursorFactory<T> {
    fun createCursor(tx: Transaction, cursor: Long, boxStore: BoxStore): Cursor<T>
}

/** Reads an entity's id. */
interface IdGetter<T> {
    fun getId(entity: T): Long
}
