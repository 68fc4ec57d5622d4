package com.jaltetix.charts.events.route

/**
 * The current flight is to be unloaded.
 */
class UnloadFlightEvent
