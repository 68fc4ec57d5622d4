package com.jaltetix.charts.events.route

/**
 * A new flight is to be created.
 */
class CreateNewFlightEvent
