/*
 * Two move directions, each tied to a fixed integer value, 1 or 2.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

enum class MoveFixDirection(val value: Int) {
    RIGHT(1),
    LEFT(2)
}
