// Stand-in for Anko 0.10 (org.jetbrains.anko.sdk27.coroutines), not served by any registry: only the members this app calls.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Runs [handler] in a coroutine on the main thread at each click.
 */
fun View.onClick(handler: suspend CoroutineScope.(v: View?) -> Unit) {
    setOnClickListener { v -> GlobalScope.launch(Dispatchers.Main) { handler(v) } }
}

/**
 * Runs [handler] in a coroutine on the main thread at each focus change.
 */
fun View.onFocusChange(handler: suspend CoroutineScope.(v: View, hasFocus: Boolean) -> Unit) {
    setOnFocusChangeListener { v, hasFocus -> GlobalScope.launch(Dispatchers.Main) { handler(v, hasFocus) } }
}
