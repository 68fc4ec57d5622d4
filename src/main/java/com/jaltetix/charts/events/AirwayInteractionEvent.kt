/*
 * Event carrying an airway and a flag for a quick-search trigger.
 */
package com.jaltetix.charts.events

import com.jaltetix.charts.models.navdata.Airway

class AirwayInteractionEvent(
        var airway: Airway,
        var triggeredByQuickSearch: Boolean
)
