/*
 * Event pairing a fix index with the direction to move it.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

class MoveFixEvent(val index: Int, val direction: MoveFixDirection)
