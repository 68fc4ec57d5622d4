/*
 * Holds the result of one combined search over navigation data as nine lists, one per kind of
 * item. The lists cover airports, airways, holding patterns, flight information regions,
 * controlled and restrictive airspaces, VHF and NDB navaids, and waypoints. Each property is tied
 * to a snake_case JSON key through @Json.
 */
package com.jaltetix.charts.network.responses

import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Airway
import com.jaltetix.charts.models.navdata.ControlledAirspace
import com.jaltetix.charts.models.navdata.FlightInformationRegion
import com.jaltetix.charts.models.navdata.HoldingPattern
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.RestrictiveAirspace
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every list is non-null. The adapter therefore rejects a payload that omits any key or sends null
 * for it. An empty JSON array becomes an empty list.
 */
@JsonClass(generateAdapter = true)
class SuperSearchResponse(
    @Json(name = "airports") var airports: List<Airport>,
    @Json(name = "airways") var airways: List<Airway>,
    @Json(name = "holding_patterns") var holdingPatterns: List<HoldingPattern>,
    @Json(name = "flight_information_regions") var flightInformationRegions: List<FlightInformationRegion>,
    @Json(name = "controlled_airspaces") var controlledAirspaces: List<ControlledAirspace>,
    @Json(name = "restrictive_airspaces") var restrictiveAirspaces: List<RestrictiveAirspace>,
    @Json(name = "vhf_navaids") var vhfNavaids: List<VhfNavaid>,
    @Json(name = "ndb_navaids") var ndbNavaids: List<NdbNavaid>,
    @Json(name = "waypoints") var waypoints: List<Waypoint>
)
