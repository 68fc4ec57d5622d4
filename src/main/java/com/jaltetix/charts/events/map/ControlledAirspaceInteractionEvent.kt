/*
 * Event carrying a controlled airspace and a flag for a quick-search trigger.
 */
package com.jaltetix.charts.events.map

import com.jaltetix.charts.models.navdata.ControlledAirspace

class ControlledAirspaceInteractionEvent(
        var controlledAirspace: ControlledAirspace,
        var triggeredByQuickSearch: Boolean
)
