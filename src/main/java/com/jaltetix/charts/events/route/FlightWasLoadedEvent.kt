package com.jaltetix.charts.events.route

/**
 * The current flight finished loading.
 */
class FlightWasLoadedEvent
