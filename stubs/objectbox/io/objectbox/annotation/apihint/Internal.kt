// Stand-in for ObjectBox's @Internal API hint (io.objectbox.annotation.apihint), used where ObjectBox
// serves no native library (Arm Linux).
package io.objectbox.annotation.apihint

/** Marks generated members that only ObjectBox itself uses. */
annotation class Internal
