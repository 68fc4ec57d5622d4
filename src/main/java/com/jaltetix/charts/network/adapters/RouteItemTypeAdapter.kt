/*
 * Lets Moshi write RouteItemType as its integer value and read it back; 1 maps to FIX, 2 to
 * AIRWAY, and any other number, including 0, maps to ERROR.
 */
package com.jaltetix.charts.network.adapters

import com.jaltetix.charts.models.route.RouteItem
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class RouteItemTypeAdapter {
    @ToJson
    fun toJson(type: RouteItem.RouteItemType): Int {
        return type.value
    }

    @FromJson
    fun fromJson(value: Int): RouteItem.RouteItemType {
        return when (value) {
            0 -> RouteItem.RouteItemType.ERROR
            1 -> RouteItem.RouteItemType.FIX
            2 -> RouteItem.RouteItemType.AIRWAY
            else -> RouteItem.RouteItemType.ERROR
        }
    }
}
