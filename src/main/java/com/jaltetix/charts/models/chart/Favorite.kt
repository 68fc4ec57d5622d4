/*
 * Holds one favourite airport's ICAO identifier, read from JSON.
 */
package com.jaltetix.charts.models.chart

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Favorite(
    @Json(name = "icao_airport_identifier") val icao: String
)
