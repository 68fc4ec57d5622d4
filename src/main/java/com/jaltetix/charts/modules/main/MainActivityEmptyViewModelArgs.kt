/*
 * Supplies an empty argument map each time it is invoked.
 */
package com.jaltetix.charts.modules.main

object MainActivityEmptyViewModelArgs : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> = emptyMap()
}
