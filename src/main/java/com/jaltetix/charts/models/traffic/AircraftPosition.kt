package com.jaltetix.charts.models.traffic

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class AircraftPosition {
    /**
     * Both coordinates stay null when absent; there is no zero default.
     */
    @Json(name = "latitude") var latitude: Double? = null
    @Json(name = "longitude") var longitude: Double? = null
}
