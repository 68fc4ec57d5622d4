/*
 * Declares the callbacks FilterPopUpFragment implements and passes to its FilterPopUpAdapter. Add
 * and show calls carry the chosen transition alongside the procedure, while remove calls pass only
 * the procedure or the runway name.
 */
package com.jaltetix.charts.modules.main.fragments.filtering

import com.jaltetix.charts.models.navdata.TerminalProcedure

interface FilterItemDelegate {
    fun onRemoveRunway (runway: String)
    fun onAddRunway (runway: String)

    fun onShowArrival (procedure: TerminalProcedure, transition: String)
    fun onShowApproach (procedure: TerminalProcedure, transition: String)
    fun onShowDeparture (procedure: TerminalProcedure, transition: String)

    fun onAddDeparture (procedure: TerminalProcedure, transition: String)
    fun onAddArrival (procedure: TerminalProcedure, transition: String)
    /**
     * Runways have plain and approach variants of add and remove, and each takes only the runway
     * name.
     */
    fun onAddApproachRunway (runway: String)
    fun onAddApproach (procedure: TerminalProcedure, transition: String)

    fun onRemoveDeparture (procedure: TerminalProcedure)
    fun onRemoveArrival (procedure: TerminalProcedure)
    fun onRemoveApproach (procedure: TerminalProcedure)
    fun onRemoveApproachRunway (runway: String)
}
