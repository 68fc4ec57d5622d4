/*
 * One airport entry of a pinboard response: its ICAO code, its role string and its chart ids, read
 * from the chart_ids key.
 */
package com.jaltetix.charts.models.flights

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PinboardResponseAirport(

        @Json(name="icao")
        val icao: String,

        @Json(name="role")
        val role: String,

        @Json(name="chart_ids")
        val chartIds: List<String>
)
