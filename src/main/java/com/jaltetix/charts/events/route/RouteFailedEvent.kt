package com.jaltetix.charts.events.route

/**
 * The route of the current flight could not be validated.
 */
class RouteFailedEvent
