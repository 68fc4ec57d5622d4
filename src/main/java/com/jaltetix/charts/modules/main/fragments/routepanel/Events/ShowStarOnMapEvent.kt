/*
 * Requests showing a STAR on the map, with recenter-and-zoom and from-flight flags.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

import com.jaltetix.charts.models.navdata.TerminalProcedure

class ShowStarOnMapEvent(val star: TerminalProcedure, val recenterAndZoom: Boolean, val fromFlight: Boolean)
