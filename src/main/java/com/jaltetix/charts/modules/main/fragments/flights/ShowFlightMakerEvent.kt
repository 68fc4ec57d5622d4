/*
 * Marker event, without data, posted to open the manual flight maker.
 */
package com.jaltetix.charts.modules.main.fragments.flights

class ShowFlightMakerEvent
