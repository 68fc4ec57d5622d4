/*
 * Event carrying an airway segment and a flag for a quick-search trigger.
 */
package com.jaltetix.charts.events.map

import com.jaltetix.charts.models.navdata.AirwaySegment

class AirwaySegmentInteractionEvent(
        var airwaySegment: AirwaySegment,
        var triggeredByQuickSearch: Boolean
)
