/*
 * Requests showing an approach on the map, with recenter-and-zoom and from-flight flags.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

import com.jaltetix.charts.models.navdata.TerminalProcedure

class ShowApproachOnMapEvent(val approach: TerminalProcedure, val recenterAndZoom: Boolean, val fromFlight: Boolean)
