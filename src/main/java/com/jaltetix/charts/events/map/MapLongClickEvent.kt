/*
 * Wraps the LongPressObject produced by a long click on the map.
 */
package com.jaltetix.charts.events.map

import com.jaltetix.charts.models.charts.LongPressObject

class MapLongClickEvent(val longPressObject: LongPressObject)
