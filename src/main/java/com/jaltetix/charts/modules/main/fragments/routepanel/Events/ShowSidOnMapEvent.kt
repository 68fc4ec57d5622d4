/*
 * Requests showing a SID on the map, with recenter-and-zoom and from-flight flags.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

import com.jaltetix.charts.models.navdata.TerminalProcedure

class ShowSidOnMapEvent(val sid: TerminalProcedure, val recenterAndZoom: Boolean, val fromFlight: Boolean)
