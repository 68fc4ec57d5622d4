/*
 * Holds a nullable airport ICAO code and planned runway from JSON.
 */
package com.jaltetix.charts.models.simbrief

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class FlightPlanAirport(
  @Json(name = "icao_code") val icao: String?,
  @Json(name = "plan_rwy") val runway: String?
)
