package com.jaltetix.charts.modules.main

import androidx.appcompat.app.AppCompatActivity
import com.jaltetix.charts.events.route.DeparturesButtonClickedEvent
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.modules.main.fragments.filtering.ProcedureFilterItem
import com.jaltetix.charts.modules.main.fragments.filtering.ProcedureFilterItem.ProcedureFilterItemType
import com.jaltetix.charts.singletons.CurrentFlight
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger

/**
 * Sections are appended to items in a fixed order: runway-and-fix, runway-only, fix-only, then
 * everything else.
 */
class MainActivity : AppCompatActivity(), AnkoLogger {

    /**
     * Called when the departures button was clicked.
     * Builds the list of departure procedures for the current flight, grouped by
     * runway and transition, and shows it in the filter popup.
     *
     * @param event The event to handle
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeparturesButtonClickedEvent(event: DeparturesButtonClickedEvent) {
        val items = arrayListOf<ProcedureFilterItem>()
        val procedures = CurrentFlight.sids
        val transitionProcedures: List<TerminalProcedure>
        val runwayProcedures: List<TerminalProcedure>
        val commonProcedures: List<TerminalProcedure>
        val restProcedures: List<TerminalProcedure>

        val leftNavaid = CurrentFlight.leftFix
        val selectedRunway = CurrentFlight.selectedRunway

        // With no left fix, every procedure falls through to the runway-only or rest groups.
        transitionProcedures = if (leftNavaid != null) {
            procedures.filter { p -> p.transitionPoints.contains(leftNavaid.identifier) }
        } else {
            emptyList()
        }

        // This reads CurrentFlight.selectedRunway again rather than the local copy, so both must
        // agree for the header text to match the filter.
        runwayProcedures = if (CurrentFlight.hasSelectedRunway()) {
            procedures.filter { p -> p.runways.contains(CurrentFlight.selectedRunway) }
        } else {
            emptyList()
        }

        // intersect relies on TerminalProcedure equality, drops duplicates, and keeps the order of
        // transitionProcedures.
        commonProcedures = transitionProcedures.intersect(runwayProcedures).toList()

        val transitionOnlyProcedures = transitionProcedures.minus(commonProcedures)
        val runwayOnlyProcedures = runwayProcedures.minus(commonProcedures)

        // The union equals transitionProcedures plus runwayProcedures, so rest holds procedures
        // matching neither the runway nor the left fix.
        restProcedures = procedures.minus(transitionOnlyProcedures.union(commonProcedures).union(runwayOnlyProcedures))

        /** Common selections */
        // 1. Filter by common
        // 2. Filter by transition groups
        // 3. Populate the sublevels if possible
        val sortedFilteredMainItems = arrayListOf<ProcedureFilterItem>()
        // The entries added directly to items here are the flat "ID.FIX" rows under the "RWY TO
        // FIX" header; their other transitions are grouped and moved to the runway section.
        if (commonProcedures.size > 0) {
            var filterItem = ProcedureFilterItem(ProcedureFilterItemType.HEADER)
            filterItem.header = "${selectedRunway} TO ${leftNavaid?.identifier}"
            items.add(filterItem)

            filteredProcedures@ for (procedure in commonProcedures) {
                val transitionGroupItem: ProcedureFilterItem
                // Every procedure here contains the left fix among its transition points, so the
                // single-transition branch below can call first() without an empty check.
                if (procedure.transitionPoints.size > 1) {
                    filterItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    filterItem.name = procedure.presentationText

                    filterItem.procedureData = Pair(procedure, "")

                    for (transition in procedure.transitionPoints) {
                        // The transition through the left fix becomes a top-level row, for example
                        // "ABC1A.XYZ", instead of a child of the group.
                        if (leftNavaid?.identifier == transition) {
                            val subLevel0 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                            subLevel0.name = "${procedure.identifier}.${transition}"

                            subLevel0.procedureData = Pair(procedure, transition)

                            items.add(subLevel0)
                        } else {
                            val subLevel1 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                            subLevel1.name = transition
                            subLevel1.procedureData = Pair(procedure, transition)
                            subLevel1.level = 2

                            filterItem.models.add(subLevel1)
                        }
                    }

                    // When only one other transition remains, a group with one child is pointless,
                    // so the child is promoted to level 1 and renamed "ID.TRANSITION".
                    if (filterItem.models.size == 1) {
                        transitionGroupItem = filterItem.models[0]
                        transitionGroupItem.level = 1
                        transitionGroupItem.name = "${transitionGroupItem.procedureData.first.identifier}.${transitionGroupItem.procedureData.second}"
                    } else {
                        transitionGroupItem = filterItem
                    }

                    //There is only 1 transition point for this procedure
                } else {
                    filterItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    filterItem.name = procedure.presentationText
                    filterItem.procedureData = Pair(procedure, procedure.transitionPoints.first())

                    if (procedure == CurrentFlight.sid) {
                        filterItem.selected = true
                    }

                    items.add(filterItem)

                    continue@filteredProcedures
                }

                // These are the leftover transitions of procedures that match both runway and fix;
                // they are shown under the "FROM" header, not under this one.
                sortedFilteredMainItems.add(transitionGroupItem)
            }
        }

        /** Runway specific selections */
        // 1. Filter by runway specific
        // 2. Filter by transition groups
        // 3. Populate the sublevels if possible
        val runwayItems = arrayListOf<ProcedureFilterItem>()
        // The runway header is also needed when only the leftovers from the common section exist.
        if (runwayOnlyProcedures.size > 0 || sortedFilteredMainItems.size > 0) {
            var filterItem = ProcedureFilterItem(ProcedureFilterItemType.HEADER)
            filterItem.header = "FROM ${selectedRunway}"
            runwayItems.add(filterItem)

            runwayItems.addAll(sortedFilteredMainItems)

            filteredProcedures@ for (procedure in runwayOnlyProcedures) {
                val transitionGroupItem: ProcedureFilterItem
                if (procedure.transitionPoints.size > 1) {
                    filterItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    filterItem.name = procedure.presentationText
                    filterItem.procedureData = Pair(procedure, "")

                    for (transition in procedure.transitionPoints) {
                        val subLevel1 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                        subLevel1.name = transition
                        subLevel1.procedureData = Pair(procedure, transition)
                        subLevel1.level = 2

                        filterItem.models.add(subLevel1)
                    }
                    transitionGroupItem = filterItem
                } else if (procedure.transitionPoints.isNotEmpty()) {
                    transitionGroupItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    transitionGroupItem.name = procedure.presentationText
                    transitionGroupItem.procedureData = Pair(procedure, procedure.transitionPoints.first())
                } else {
                    transitionGroupItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    transitionGroupItem.name = procedure.presentationText
                    transitionGroupItem.procedureData = Pair(procedure, "")
                }

                if (procedure == CurrentFlight.sid) {
                    transitionGroupItem.selected = true
                }

                runwayItems.add(transitionGroupItem)
            }

            // Rows are sorted by name, so the leftover items from the common section mix in with
            // the runway-only rows.
            items.addAll(runwayItems.sortedBy { it.name })
        }

        /** Transition specific selections */
        // 1. Filter by transition specific
        // 2. Filter by transition groups
        // 3. Populate the sublevels if possible
        val transitionItems = arrayListOf<ProcedureFilterItem>()
        if (transitionOnlyProcedures.size > 0) {

            var filterItem = ProcedureFilterItem(ProcedureFilterItemType.HEADER)
            filterItem.header = "TO ${leftNavaid?.identifier}"
            items.add(filterItem)

            // This mirrors the common section, except that the grouped leftovers go into
            // transitionItems and end up in the "other" block.
            filteredProcedures@ for (procedure in transitionOnlyProcedures) {
                val transitionGroupItem: ProcedureFilterItem
                if (procedure.transitionPoints.size > 1) {
                    filterItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    filterItem.name = procedure.presentationText

                    filterItem.procedureData = Pair(procedure, "")

                    for (transition in procedure.transitionPoints) {
                        if (leftNavaid?.identifier == transition) {
                            val subLevel0 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                            subLevel0.name = "${procedure.identifier}.${transition}"

                            subLevel0.procedureData = Pair(procedure, transition)
                            items.add(subLevel0)
                        } else {
                            val subLevel1 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                            subLevel1.name = transition
                            subLevel1.procedureData = Pair(procedure, transition)
                            subLevel1.level = 2

                            filterItem.models.add(subLevel1)
                        }
                    }

                    if (filterItem.models.size == 1) {
                        transitionGroupItem = filterItem.models[0]
                        transitionGroupItem.level = 1
                        transitionGroupItem.name = "${transitionGroupItem.procedureData.first.identifier}.${transitionGroupItem.procedureData.second}"
                    } else {
                        transitionGroupItem = filterItem
                    }

                    //There is only 1 transition point for this procedure
                } else {
                    filterItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    filterItem.name = procedure.presentationText
                    // Fix-only procedures always contain the left fix, so first() is that fix
                    // here.
                    filterItem.procedureData = Pair(procedure, procedure.transitionPoints.first())

                    if (procedure == CurrentFlight.sid) {
                        filterItem.selected = true
                    }

                    items.add(filterItem)

                    continue@filteredProcedures
                }

                transitionItems.add(transitionGroupItem)
            }
        }

        /** Other selections */
        //Add all remaining procedures and the grouped transition items
        val other = arrayListOf<ProcedureFilterItem>()
        if (restProcedures.size > 0 || transitionItems.size > 0) {

            // rest is the whole list only when no procedure matched the runway or the left fix, so
            // nothing above was listed.
            val headerString = if (restProcedures.size == procedures.size) {
                "ALL DEPARTURES"
            } else {
                "OTHER DEPARTURES"
            }

            val filterItem = ProcedureFilterItem(ProcedureFilterItemType.HEADER)
            filterItem.header = headerString
            other.add(filterItem)

            filteredProcedures@ for (procedure in restProcedures) {
                val transitionGroupItem: ProcedureFilterItem
                if (procedure.transitionPoints.size > 1) {
                    transitionGroupItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    transitionGroupItem.name = procedure.presentationText
                    transitionGroupItem.procedureData = Pair(procedure, "")

                    for (transition in procedure.transitionPoints) {
                        val subLevel1 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                        subLevel1.name = transition
                        subLevel1.procedureData = Pair(procedure, transition)
                        subLevel1.level = 2

                        transitionGroupItem.models.add(subLevel1)
                    }
                    //There is at most 1 transition point for this procedure
                } else {
                    // With zero transition points the empty string stands for no transition, as in
                    // the multi-transition parent rows.
                    if (procedure.transitionPoints.isEmpty()) {
                        transitionGroupItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                        transitionGroupItem.name = procedure.presentationText
                        transitionGroupItem.procedureData = Pair(procedure, "")
                    } else {
                        transitionGroupItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                        transitionGroupItem.name = procedure.presentationText
                        transitionGroupItem.procedureData = Pair(procedure, procedure.transitionPoints.first())
                    }
                }

                if (procedure == CurrentFlight.sid) {
                    transitionGroupItem.selected = true
                }

                other.add(transitionGroupItem)
            }

            // The fix-only groups are merged here and sorted together with the rest, so they carry
            // no separate header.
            other.addAll(transitionItems)
            items.addAll(other.sortedBy { it.name })
        }

        selectTheSelectedItem(items, leftNavaid?.identifier, ProcedureFilterItemType.DEPARTURE)

        showFilterPopup(event.position, items)
    }
}
