/*
 * Event carrying a route segment and a flag for a quick-search trigger.
 */
package com.jaltetix.charts.events.map

import com.jaltetix.charts.models.route.RouteSegment

class RouteSegmentInteractionEvent(
        val routeSegment: RouteSegment,
        var triggeredByQuickSearch: Boolean)
