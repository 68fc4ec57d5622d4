/*
 * Event carrying an FMS airport and a flag for a quick-search trigger.
 */
package com.jaltetix.charts.events

import com.jaltetix.charts.models.navdata.Airport

class FmsAirportInteractionEvent(
        val airport: Airport,
        var triggeredByQuickSearch: Boolean)
