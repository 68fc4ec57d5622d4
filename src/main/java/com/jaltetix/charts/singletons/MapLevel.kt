/*
 * Two map levels, each with an integer code: LOW 0, HIGH 1.
 */
package com.jaltetix.charts.singletons

enum class MapLevel(val type: Int) {
    LOW(0),
    HIGH(1)
}
