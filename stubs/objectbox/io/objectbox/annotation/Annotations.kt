// Stand-in for ObjectBox's entity annotations (io.objectbox.annotation), used where ObjectBox serves
// no native library (Arm Linux): only the ones this app uses. The stand-in store reads its schema
// from the generated EntityInfo classes, so these only mark the code.
package io.objectbox.annotation

/** Marks a class stored by ObjectBox. */
annotation class Entity

/** Marks the long id property; 0 makes put() assign a new id. */
annotation class Id

/** Marks an indexed property. */
annotation class Index
