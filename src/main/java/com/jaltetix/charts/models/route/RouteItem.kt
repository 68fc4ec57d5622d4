/*
 * Holds one route entry: its kind, a validity flag read from "is_valid" and a loosely typed
 * "item_data" map.
 */
package com.jaltetix.charts.models.route

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RouteItem(
    @Json(name = "type") val type: RouteItemType,
    @Json(name = "is_valid") val valid: Boolean,
    @Json(name = "item_data") val itemData: Map<String, Any?>
) {
    /**
     * Each kind carries an integer code from 0 to 2.
     */
    enum class RouteItemType(val value: Int) {
        ERROR(0),
        FIX(1),
        AIRWAY(2);
    }
}
