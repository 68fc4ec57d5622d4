/*
 * Describes a route answer read from JSON: departure and destination airports, SID, STAR and
 * approach procedures, compact and expanded RouteItem lists, and error strings.
 */
package com.jaltetix.charts.models.route

import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RouteResponse(
    @Json(name = "departure")
    val departure: Airport?,
    @Json(name = "destination")
    val destination: Airport?,
    @Json(name = "approach")
    val approach: TerminalProcedure?,
    @Json(name = "star")
    val star: TerminalProcedure?,
    @Json(name = "sid")
    val sid: TerminalProcedure?,
    @Json(name = "compact_route_items")
    val compactRouteItems: List<RouteItem>?,
    @Json(name = "expanded_route_items")
    val expandedRouteItems: List<RouteItem>?,
    @Json(name = "errors")
    val errors: List<String>?
)
