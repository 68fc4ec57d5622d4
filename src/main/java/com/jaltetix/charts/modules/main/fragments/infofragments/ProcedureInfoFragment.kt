/*
 * Declares the state a procedure info panel exposes: the terminal procedure, its type, an integer
 * offset and a linked chart.
 */
package com.jaltetix.charts.modules.main.fragments.infofragments

import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.navdata.TerminalProcedureType

interface ProcedureInfoFragment {
    var procedure: TerminalProcedure?
    var type: TerminalProcedureType?
    var offset: Int
    var linkedChart: Chart?
}
