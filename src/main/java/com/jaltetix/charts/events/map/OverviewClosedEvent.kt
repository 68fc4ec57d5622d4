package com.jaltetix.charts.events.map

/*
 * Signals that the overview was closed.
 */
class OverviewClosedEvent
