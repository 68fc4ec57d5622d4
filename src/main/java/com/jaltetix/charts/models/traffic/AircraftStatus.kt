/*
 * Model for four attitude and heading values; each is a non-null Double that defaults to 0.0 when
 * its JSON key is missing.
 */
package com.jaltetix.charts.models.traffic

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AircraftStatus {
    @Json(name = "bank") var bank: Double = 0.0
    @Json(name = "magnetic_heading") var magneticHeading: Double = 0.0
    @Json(name = "pitch") var pitch: Double = 0.0
    @Json(name = "true_heading") var trueHeading: Double = 0.0
}
