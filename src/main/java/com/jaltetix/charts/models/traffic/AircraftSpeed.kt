/*
 * Model for three nullable speed values, gs, ias and tas, each defaulting to null.
 */
package com.jaltetix.charts.models.traffic

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AircraftSpeed {
    @Json(name = "gs") var gs: Double? = null
    @Json(name = "ias") var ias: Double? = null
    @Json(name = "tas") var tas: Double? = null
}
