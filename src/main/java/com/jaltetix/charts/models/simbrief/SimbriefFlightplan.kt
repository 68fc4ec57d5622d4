/*
 * Top-level flight plan with origin, destination, alternate airports, general info and ATC data;
 * each stays null when its key is absent.
 */
package com.jaltetix.charts.models.simbrief

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class SimbriefFlightplan(
  @Json(name = "origin") val origin: FlightPlanAirport?,
  @Json(name = "destination") val destination: FlightPlanAirport?,
  @Json(name = "alternate") val alternate: List<FlightPlanAirport>?,
  @Json(name = "general") val general: FlightPlanGeneral?,
  @Json(name = "atc") val atc: Atc?
)
