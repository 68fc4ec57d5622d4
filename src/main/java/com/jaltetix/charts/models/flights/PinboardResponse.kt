/*
 * Top-level pinboard JSON body, an object whose airports key holds the list of airport entries.
 */
package com.jaltetix.charts.models.flights

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class PinboardResponse(
        @Json(name="airports")
        val airports: List<PinboardResponseAirport>
)
