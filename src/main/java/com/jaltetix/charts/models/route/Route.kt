/*
 * Holds a route as read from JSON: departure and destination airports, segments under the key
 * "segments", and error strings; every field defaults to null.
 */
package com.jaltetix.charts.models.route

import com.jaltetix.charts.models.navdata.Airport
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Route(
    @Json(name = "departure") var departure: Airport? = null,
    @Json(name = "destination") var destination: Airport? = null,
    @Json(name = "segments") var routeSegments: List<RouteSegment>? = null,
    @Json(name = "errors") var errors: List<String>? = null
)
