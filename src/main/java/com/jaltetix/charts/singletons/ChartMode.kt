/*
 * Two chart modes, each with an integer code: STANDARD 1, CAO 2.
 */
package com.jaltetix.charts.singletons

enum class ChartMode(val mode: Int) {
    STANDARD(1),
    CAO(2)
}
