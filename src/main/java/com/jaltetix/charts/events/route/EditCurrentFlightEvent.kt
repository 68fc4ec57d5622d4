package com.jaltetix.charts.events.route

/**
 * The current flight is to be edited.
 */
class EditCurrentFlightEvent
