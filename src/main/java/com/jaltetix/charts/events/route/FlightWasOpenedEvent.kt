package com.jaltetix.charts.events.route

import com.jaltetix.charts.models.flights.Flight

/**
 * The flight was opened (created or chosen) and is to become the current flight.
 */
class FlightWasOpenedEvent(val flight: Flight)
