// Stand-in for DoubleStickHeadersList (com.kenber.view), not served by any registry: only the
// interface the app's adapter implements.
package com.kenber.view

/**
 * An adapter whose rows are headers of a level, or items (level 0).
 */
interface DoubleStickHeadersListAdapter {
    fun getHeaderLevel(position: Int): Int
}
