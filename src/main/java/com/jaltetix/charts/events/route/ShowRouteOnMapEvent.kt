package com.jaltetix.charts.events.route

import com.jaltetix.charts.models.route.RouteResponse

/**
 * Draws the route on the map; bounds makes the map fit the route.
 */
class ShowRouteOnMapEvent(val route: RouteResponse, val bounds: Boolean)
