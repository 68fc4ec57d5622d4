/*
 * Holds the paused and slew flags of a traffic system, and both start as false.
 */
package com.jaltetix.charts.models.traffic

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TrafficSystem {

    @Json(name = "paused")
    var paused: Boolean = false

    @Json(name = "slew")
    var slew: Boolean = false

}
