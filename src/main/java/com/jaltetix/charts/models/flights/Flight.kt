/*
 * Holds one flight's fields mapped to JSON keys. id, user_id, date_created and date_modified may
 * be null, while the airports, alternates, route, name, cycle and chart_mode are non-null. No
 * field has a default, so every constructor argument must be given.
 */
package com.jaltetix.charts.models.flights

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class Flight(
  @Json(name = "id")
  public var id: String?,
  @Json(name = "user_id")
  public var userId: String?,
  @Json(name = "departure_airport")
  public var departureAirport: String,
  @Json(name = "destination_airport")
  public var destinationAirport: String,
  @Json(name = "alternate_airports")
  public var alternateAirports: List<String>,
  @Json(name = "route_string")
  public var routeString: String,
  @Json(name = "name")
  public var name: String,
  @Json(name = "cycle")
  public var cycle: Int,
  @Json(name = "date_created")
  public var created: String?,
  @Json(name = "date_modified")
  public var modified: String?,
  @Json(name = "chart_mode")
  public var chartMode: Int,
)
