/*
 * Describes one row of the search results: type decides which holder the adapter builds, and the
 * lateinit fields carry that row's payload. A field stays unset until assigned, and reading an
 * unset one throws UninitializedPropertyAccessException, so a reader must take only the field that
 * matches type.
 */
package com.jaltetix.charts.modules.main.fragments.supersearch

import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Airway
import com.jaltetix.charts.models.navdata.AirwaySegment
import com.jaltetix.charts.models.navdata.ControlledAirspace
import com.jaltetix.charts.models.navdata.FlightInformationRegion
import com.jaltetix.charts.models.navdata.HoldingPattern
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.RestrictiveAirspace
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint

/**
 * The front end representation of a search result
 */
class SuperSearchListItem(var type: SuperSearchItemType) {

    // Header object
    lateinit var header: String

    // Navdata objects
    lateinit var airport: Airport
    lateinit var vhfNavaid: VhfNavaid
    lateinit var ndbNavaid: NdbNavaid
    lateinit var waypoint: Waypoint
    lateinit var holdingPattern: HoldingPattern
    lateinit var airway: Airway
    lateinit var restrictiveAirspace: RestrictiveAirspace
    lateinit var controlledAirspace: ControlledAirspace
    lateinit var airwaySegment: AirwaySegment
    lateinit var flightInformationRegion: FlightInformationRegion

    // Different types
    enum class SuperSearchItemType(val value: Int) {
        HEADER(1),
        AIRPORT(2),
        VHF(3),
        NDB(4),
        WAYPOINT(5),
        HOLDINGPATTERN(6),
        AIRWAY(7),
        RESTRICTIVE_AIRSPACE(8),
        CONTROLLED_AIRSPACE(9),
        FLIGHT_INFORMATION_REGION(10),
        AIRWAY_SEGMENT(11)
    }

}
