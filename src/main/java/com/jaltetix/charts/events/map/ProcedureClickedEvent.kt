package com.jaltetix.charts.events.map

import com.jaltetix.charts.models.navdata.OverviewTerminalProcedure

/*
 * Signals that a procedure was clicked from the overview.
 */
class ProcedureClickedEvent(val overviewProcedure: OverviewTerminalProcedure)
