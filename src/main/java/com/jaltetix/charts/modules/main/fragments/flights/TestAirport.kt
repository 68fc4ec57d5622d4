/*
 * Pairs an airport ICAO code with the text displayed for it.
 */
package com.jaltetix.charts.modules.main.fragments.flights

class TestAirport (val icao: String, val presentationText: String)
