// Stand-in for ObjectBox's Cursor and Transaction (io.objectbox), used where ObjectBox serves no
// native library (Arm Linux): the base of the generated cursors, whose collect calls hand over one
// entity's values, property id by property id, to the box's in-memory records.
package io.objectbox

/** A write; the stand-in store has nothing to commit or roll back. */
class Transaction internal constructor()

/**
 * Writes entities of one type. A generated subclass's put() sends the values in one or more
 * collect calls: the first carries [PUT_FLAG_FIRST], the last [PUT_FLAG_COMPLETE] and returns the
 * id the object is stored under. A property id of 0 sends nothing for that slot.
 */
abstract class Cursor<T> protected constructor(
    tx: Transaction,
    @JvmField protected val cursor: Long,
    private val entityInfo: EntityInfo<T>,
    private val boxStore: BoxStore
) {
    private val values = HashMap<Int, Any>()

    abstract fun getId(entity: T): Long

    abstract fun put(entity: T): Long

    private fun collect(keyId: Long, flags: Int, vararg slots: Pair<Int, Any?>): Long {
        if (flags and PUT_FLAG_FIRST != 0) values.clear()
        for ((id, value) in slots) if (id != 0 && value != null) values[id] = value
        if (flags and PUT_FLAG_COMPLETE == 0) return keyId
        return boxStore.boxFor(entityInfo.getEntityClass()).write(keyId, HashMap(values))
    }

    /** Three strings, a byte array, three longs, three ints, a float and a double. */
    protected fun collect313311(
        cursor: Long, keyId: Long, flags: Int,
        idStr1: Int, valueStr1: String?, idStr2: Int, valueStr2: String?, idStr3: Int, valueStr3: String?,
        idBytes1: Int, valueBytes1: ByteArray?,
        idLong1: Int, valueLong1: Long, idLong2: Int, valueLong2: Long, idLong3: Int, valueLong3: Long,
        idInt1: Int, valueInt1: Int, idInt2: Int, valueInt2: Int, idInt3: Int, valueInt3: Int,
        idFloat1: Int, valueFloat1: Float, idDouble1: Int, valueDouble1: Double
    ): Long = collect(
        keyId, flags,
        idStr1 to valueStr1, idStr2 to valueStr2, idStr3 to valueStr3, idBytes1 to valueBytes1,
        idLong1 to valueLong1, idLong2 to valueLong2, idLong3 to valueLong3,
        idInt1 to valueInt1, idInt2 to valueInt2, idInt3 to valueInt3,
        idFloat1 to valueFloat1, idDouble1 to valueDouble1
    )

    /** Four strings. */
    protected fun collect400000(
        cursor: Long, keyId: Long, flags: Int,
        idStr1: Int, valueStr1: String?, idStr2: Int, valueStr2: String?,
        idStr3: Int, valueStr3: String?, idStr4: Int, valueStr4: String?
    ): Long = collect(
        keyId, flags, idStr1 to valueStr1, idStr2 to valueStr2, idStr3 to valueStr3, idStr4 to valueStr4
    )

    /** Four longs. */
    protected fun collect004000(
        cursor: Long, keyId: Long, flags: Int,
        idLong1: Int, valueLong1: Long, idLong2: Int, valueLong2: Long,
        idLong3: Int, valueLong3: Long, idLong4: Int, valueLong4: Long
    ): Long = collect(
        keyId, flags, idLong1 to valueLong1, idLong2 to valueLong2, idLong3 to valueLong3, idLong4 to valueLong4
    )

    companion object {
        const val PUT_FLAG_FIRST = 1
        const val PUT_FLAG_COMPLETE = 2
    }
}
