package com.jaltetix.charts.events.charts

/*
 * Signals that the list of charts was filtered.
 */
class ChartsWasFilteredEvent
