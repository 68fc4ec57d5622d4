/*
 * Models the body of a quick geographic search reply as nine lists of navigation data, one per
 * kind of feature such as airports, airway segments, airspaces and navaids, each bound by @Json to
 * its snake_case key.
 */
package com.jaltetix.charts.network.responses

import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.AirwaySegment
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
 * With generateAdapter = true, Moshi serializes this class through
 * QuickGeoSearchResponseJsonAdapter; since every property is a non-null list with no default
 * value, all nine keys must be present in a reply.
 */
@JsonClass(generateAdapter = true)
class QuickGeoSearchResponse (
    @Json(name = "airports") var airports: List<Airport>,
    @Json(name = "airway_segments") var airwaySegments: List<AirwaySegment>,
    @Json(name = "holding_patterns") var holdingPatterns: List<HoldingPattern>,
    @Json(name = "flight_information_regions") var flightInformationRegions: List<FlightInformationRegion>,
    @Json(name = "controlled_airspaces") var controlledAirspaces: List<ControlledAirspace>,
    @Json(name = "restrictive_airspaces") var restrictiveAirspaces: List<RestrictiveAirspace>,

    @Json(name = "vhf_navaids") var vhfNavaids: List<VhfNavaid>,
    @Json(name = "ndb_navaids") var ndbNavaids: List<NdbNavaid>,
    @Json(name = "waypoints") var waypoints: List<Waypoint>
) {
}
