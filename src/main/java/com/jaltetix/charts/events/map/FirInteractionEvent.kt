/*
 * Event carrying a flight information region and a flag for a quick-search trigger.
 */
package com.jaltetix.charts.events.map

import com.jaltetix.charts.models.navdata.FlightInformationRegion

class FirInteractionEvent(
    var flightInformationRegion: FlightInformationRegion,
    var triggeredByQuickSearch: Boolean
)
