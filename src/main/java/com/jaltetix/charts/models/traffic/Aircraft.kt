/*
 * Mutable Moshi model for one aircraft entry; every field defaults to null except verticalSpeed,
 * which stays 0.0 when the JSON omits it.
 */
package com.jaltetix.charts.models.traffic

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Aircraft {
    @Json(name = "altitude") var altitude: Double? = null
    @Json(name = "position") var position: AircraftPosition? = null
    @Json(name = "speed") var speed: AircraftSpeed? = null
    @Json(name = "squawk") var squawk: Double? = null
    @Json(name = "status") var status: AircraftStatus? = null
    @Json(name = "vertical_speed") var verticalSpeed: Double = 0.0
}
