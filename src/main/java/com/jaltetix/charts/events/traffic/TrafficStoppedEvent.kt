package com.jaltetix.charts.events.traffic

/**
 * Traffic polling stopped; isError tells whether a failure stopped it.
 */
class TrafficStoppedEvent(val isError: Boolean)
