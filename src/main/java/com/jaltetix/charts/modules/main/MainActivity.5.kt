package com.jaltetix.charts.modules.main

import androidx.appcompat.app.AppCompatActivity
import com.jaltetix.charts.events.route.ArrivalsButtonClickedEvent
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.modules.main.fragments.filtering.ProcedureFilterItem
import com.jaltetix.charts.singletons.CurrentFlight
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger

class MainActivity : AppCompatActivity(), AnkoLogger {
    // Builds the arrival filter list for the current flight and opens the filter popup.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onArrivalsButtonClickedEvent(event: ArrivalsButtonClickedEvent) {
        // Collect all items forming the filter
        val items: ArrayList<ProcedureFilterItem> = arrayListOf()
        // Read once so every section groups and labels against the same fix.
        val rightFix = CurrentFlight.rightFix

        // First section
        run {
            // Collect
            val procedures = CurrentFlight.stars
            val destinationRunway = CurrentFlight.destination?.selectedRunway

            // The stars are split into four disjoint groups: matching both fix and runway, fix
            // only, runway only, and the rest. With stars A (fix and runway), B (fix only), C
            // (runway only) and D (neither), the groups are [A], [B], [C] and [D]. A null rightFix
            // or runway leaves its groups empty.
            val proceduresPointingInTheRightDirection: List<TerminalProcedure> = if (rightFix != null) procedures.filter { it.transitionPoints.contains(rightFix.identifier) } else emptyList()
            val proceduresWithTheRightRunway: List<TerminalProcedure> = if (destinationRunway != null) procedures.filter { it.runways.contains(destinationRunway) } else emptyList()
            // intersect returns a set that keeps the order of the fix-matching list. toList()
            // allows it to be indexed and subtracted like the other groups.
            val procedurePointingInTheRightDirectionAndHasTheRightRunway = proceduresPointingInTheRightDirection.intersect(proceduresWithTheRightRunway).toList()
            val proceduresWithOtherRunwaysButPointingInTheRightDirection = proceduresPointingInTheRightDirection - procedurePointingInTheRightDirectionAndHasTheRightRunway
            val proceduresWithTheRightRunwayNotPointingInTheRightDirection = proceduresWithTheRightRunway - procedurePointingInTheRightDirectionAndHasTheRightRunway
            // Anything not in the first three groups falls through to the last section, so every
            // star appears somewhere.
            val otherStuff = procedures - proceduresWithOtherRunwaysButPointingInTheRightDirection.union(procedurePointingInTheRightDirectionAndHasTheRightRunway).union(proceduresWithTheRightRunwayNotPointingInTheRightDirection)

            val arrivalsFixArraySection = arrayListOf<ProcedureFilterItem>()
            if (procedurePointingInTheRightDirectionAndHasTheRightRunway.isNotEmpty()) {
                val header = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
                // Both values are non-null here, because the intersection is only non-empty when
                // rightFix and the destination runway are both set.
                header.header = "${rightFix?.identifier} TO ${CurrentFlight.destination?.selectedRunway}"
                items.add(header)
                procedurePointingInTheRightDirectionAndHasTheRightRunway.forEach {
                    if (it.transitionPoints.size > 1) {
                        val parent = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        parent.name = it.presentationText
                        parent.procedureData = Pair(it, "")
                        // The transition starting at rightFix becomes a top-level row added
                        // straight to items. The other transitions are nested as level-2 children
                        // of the parent.
                        it.transitionPoints.forEach { fixId ->
                            if (rightFix?.identifier == fixId) {
                                val item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                                item.name = "$fixId.${it.identifier}"
                                item.procedureData = Pair(it, fixId)
                                items.add(item)
                            } else {
                                val subItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                                subItem.name = fixId
                                subItem.procedureData = Pair(it, fixId)
                                subItem.level = 2
                                parent.models.add(subItem)
                            }
                        }
                        // A procedure left with a single non-matching transition is flattened into
                        // one level-1 row named "procedure.fix" instead of a parent with one
                        // child.
                        if (parent.models.size == 1) {
                            val item = parent.models[0]
                            item.level = 1
                            item.name = "${item.procedureData.first.identifier}.${item.procedureData.second}"
                            arrivalsFixArraySection.add(item)
                        } else {
                            arrivalsFixArraySection.add(parent)
                        }
                    } else {
                        val item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        // transitionPoints is non-empty here because every procedure in this group
                        // contains rightFix.identifier.
                        item.procedureData = Pair(it, it.transitionPoints.first())
                        if (it == CurrentFlight.sid) item.selected = true
                        items.add(item)
                    }
                }
            }

            // Second section
            val arrivalsRunwayArraySection = arrayListOf<ProcedureFilterItem>()
            // This section is also built when only the first section produced leftovers, so
            // transitions of fix-and-runway procedures that do not start at rightFix are listed
            // under the runway header.
            if (proceduresWithTheRightRunwayNotPointingInTheRightDirection.isNotEmpty() || arrivalsFixArraySection.isNotEmpty()) {
                val header = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
                header.header = "TO ${CurrentFlight.destination?.selectedRunway}"
                arrivalsRunwayArraySection.add(header)
                arrivalsRunwayArraySection.addAll(arrivalsFixArraySection)
                proceduresWithTheRightRunwayNotPointingInTheRightDirection.forEach {
                    val item: ProcedureFilterItem
                    if (it.transitionPoints.size > 1) {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        item.procedureData = Pair(it, "")
                        it.transitionPoints.forEach { fixId ->
                            val subItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                            subItem.name = fixId
                            subItem.procedureData = Pair(it, fixId)
                            subItem.level = 2
                            item.models.add(subItem)
                        }
                    } else {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        // first() expects at least one transition point and throws on an empty
                        // list.
                        item.procedureData = Pair(it, it.transitionPoints.first())
                    }
                    if (it == CurrentFlight.sid) item.selected = true
                    arrivalsRunwayArraySection.add(item)
                }
                // Arrivals are sorted by procedure identifier and headers by header text. Parents
                // and their flattened children carry the procedure in procedureData.first, so they
                // sort with their procedure.
                items.addAll(arrivalsRunwayArraySection.sortedBy {
                    when (it.type) {
                        ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL -> {
                            return@sortedBy it.procedureData.first.identifier
                        }
                        ProcedureFilterItem.ProcedureFilterItemType.HEADER -> {
                            return@sortedBy it.header
                        }
                    }
                })
            }

            // Third section
            val arrivalsPointingOutArraySection = arrayListOf<ProcedureFilterItem>()
            if (proceduresWithOtherRunwaysButPointingInTheRightDirection.isNotEmpty()) {
                val header = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
                header.header = "FROM ${rightFix?.identifier}"
                items.add(header)
                proceduresWithOtherRunwaysButPointingInTheRightDirection.forEach {
                    val item: ProcedureFilterItem
                    if (it.transitionPoints.size > 1) {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        item.procedureData = Pair(it, "")
                        // Same split as in the first section: the rightFix transition goes
                        // straight to items, and the others are nested under the parent.
                        it.transitionPoints.forEach { fixId ->
                            if (rightFix?.identifier == fixId) {
                                val subItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                                subItem.name = "${it.identifier}.$fixId"
                                subItem.procedureData = Pair(it, fixId)
                                items.add(subItem)
                            } else {
                                val subItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                                subItem.name = fixId
                                subItem.procedureData = Pair(it, fixId)
                                subItem.level = 2
                                item.models.add(subItem)
                            }
                        }

                        // A single remaining transition is flattened into one level-1
                        // "procedure.fix" row, matching the first section.
                        if (item.models.size == 1) {
                            val subItem = item.models[0]
                            subItem.level = 1
                            subItem.name = "${subItem.procedureData.first.identifier}.${subItem.procedureData.second}"
                            arrivalsPointingOutArraySection.add(subItem)
                        } else {
                            arrivalsPointingOutArraySection.add(item)
                        }
                    } else {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        item.procedureData = Pair(it, it.transitionPoints.first())
                        if (it == CurrentFlight.sid) item.selected = true
                        items.add(item)
                    }
                }
            }

            // Fourth section
            val otherArrivalsArraySection = arrayListOf<ProcedureFilterItem>()
            if (otherStuff.isNotEmpty() || arrivalsPointingOutArraySection.isNotEmpty()) {
                val header = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
                // The header reads "ALL ARRIVALS" only when no star matched the fix or the runway,
                // e.g. 5 stars with none matching gives otherStuff.size 5 == procedures.size 5.
                header.header = if (otherStuff.size == procedures.size) "ALL ARRIVALS" else "OTHER ARRIVALS"
                otherArrivalsArraySection.add(header)
                otherStuff.forEach {
                    val item: ProcedureFilterItem
                    if (it.transitionPoints.size > 1) {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        item.procedureData = Pair(it, "")
                        it.transitionPoints.forEach { fixId ->
                            val subItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                            subItem.name = fixId
                            subItem.procedureData = Pair(it, fixId)
                            subItem.level = 2
                            item.models.add(subItem)
                        }
                    } else {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        // As above, a procedure with no transition points would make first()
                        // throw.
                        item.procedureData = Pair(it, it.transitionPoints.first())
                    }
                    if (it == CurrentFlight.sid) item.selected = true
                    otherArrivalsArraySection.add(item)
                }
                // Leftover transitions from the third section are merged here and sorted together
                // with the unrelated stars under one header.
                otherArrivalsArraySection.addAll(arrivalsPointingOutArraySection)
                items.addAll(otherArrivalsArraySection.sortedBy {
                    when (it.type) {
                        ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL -> {
                            return@sortedBy it.procedureData.first.identifier
                        }
                        ProcedureFilterItem.ProcedureFilterItemType.HEADER -> {
                            return@sortedBy it.header
                        }
                    }
                })
            }
        }

        // The rightFix identifier is passed so the row for the current fix can be marked as
        // selected.
        selectTheSelectedItem(items, rightFix?.identifier, ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)

        showFilterPopup(event.position, items)
    }

}
