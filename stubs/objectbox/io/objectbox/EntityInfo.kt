// Stand-in for ObjectBox's EntityInfo and Property (io.objectbox), used where ObjectBox serves no
// native library (Arm Linux): the schema of one entity type, as the generated Entity_ classes
// describe it.
package io.objectbox

import io.objectbox.internal.CursorFactory
import io.objectbox.internal.IdGetter

/** One entity type: its class, names, properties and cursor. */
interface EntityInfo<T> {
    fun getEntityName(): String
    fun getDbName(): String
    fun getEntityClass(): Class<T>
    fun getEntityId(): Int
    fun getAllProperties(): Array<Property<T>>
    fun getIdProperty(): Property<T>
    fun getIdGetter(): IdGetter<T>
    fun getCursorFactory(): CursorFactory<T>
}

/**
 * One property of an entity: [id] is the key the cursor stores its value under, [name] the
 * entity's field and [type] the field's type.
 */
class Property<T> @JvmOverloads constructor(
    entity: EntityInfo<T>,
    ordinal: Int,
    @JvmField val id: Int,
    @JvmField val type: Class<*>,
    @JvmField val name: String,
    isId: Boolean = false,
    dbName: String? = null
)
