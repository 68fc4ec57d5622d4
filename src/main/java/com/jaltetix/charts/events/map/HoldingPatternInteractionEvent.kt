/*
 * Event carrying a holding pattern and a flag for a quick-search trigger.
 */
package com.jaltetix.charts.events.map

import com.jaltetix.charts.models.navdata.HoldingPattern

class HoldingPatternInteractionEvent(
        var holdingPattern: HoldingPattern,
        var triggeredByQuickSearch: Boolean
)
