// Stand-in for Anko 0.10 (org.jetbrains.anko), not served by any registry: only the members this app calls.
package org.jetbrains.anko

import android.util.Log

/**
 * Marks a class that logs with [info]; the tag is the class's simple name.
 */
interface AnkoLogger

/**
 * Logs [message] at INFO level.
 */
fun AnkoLogger.info(message: Any?) {
    Log.i(javaClass.simpleName, message.toString())
}

/**
 * Logs the value of [message] at INFO level.
 */
inline fun AnkoLogger.info(message: () -> Any?) {
    info(message())
}

/**
 * Logs [message] at WARN level, with the stack trace of [thr] when one is given.
 */
fun AnkoLogger.warn(message: Any?, thr: Throwable? = null) {
    Log.w(javaClass.simpleName, message.toString(), thr)
}
