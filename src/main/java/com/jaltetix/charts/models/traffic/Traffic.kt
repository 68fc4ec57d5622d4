/*
 * Top-level model pairing one Aircraft with a TrafficSystem; both stay null when absent.
 */
package com.jaltetix.charts.models.traffic

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Traffic {
    @Json(name = "aircraft") var aircraft: Aircraft? = null
    @Json(name = "system") var system: TrafficSystem? = null
}
