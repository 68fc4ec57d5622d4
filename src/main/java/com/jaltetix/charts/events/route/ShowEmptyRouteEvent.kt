package com.jaltetix.charts.events.route

/**
 * An empty route is to be shown.
 */
class ShowEmptyRouteEvent
