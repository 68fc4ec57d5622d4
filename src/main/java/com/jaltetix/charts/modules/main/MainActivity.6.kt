package com.jaltetix.charts.modules.main

import androidx.appcompat.app.AppCompatActivity
import com.jaltetix.charts.events.route.ApproachesButtonClickedEvent
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.modules.main.fragments.filtering.ProcedureFilterItem
import com.jaltetix.charts.singletons.CurrentFlight
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class MainActivity : AppCompatActivity(), AnkoLogger {

    /**
     * Builds the approach picker in sections ("<STAR> TO APPROACH", "FROM <STAR>", "OTHER
     * APPROACHES", "DIRECT TO RUNWAY"), marks the current choice and shows the popup. It runs on
     * the main thread because it shows UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApproachesButtonClickedEvent(event: ApproachesButtonClickedEvent) {
        val filterItems = ArrayList<ProcedureFilterItem>()

        val procedures = CurrentFlight.approaches.toMutableList()

        val proceduresMatchedByTransitionPointOrFinal = ArrayList<TerminalProcedure>()
        val proceduresMatchedByRunway = ArrayList<TerminalProcedure>()

        var starRunwayProcedures = ArrayList<TerminalProcedure>()
        var otherProcedures = ArrayList<TerminalProcedure>()

        //check if there is a star and if not directly add other approaches
        if (CurrentFlight.hasStar()) {
            // Once hasStar is true, the STAR must have legs. Further on, its end-of-STAR leg and
            // that leg's fix must also be non-null, or the !! throws.
            val starsFinalLeg = CurrentFlight.star?.legs!!.firstOrNull { it.isEndOfStarOrBeginningOfApp == true }

            //for each procedure, check if it contains the transition point or a final that matches
            procedures.forEach {

                // Every approach needs a leg flagged as end of STAR or beginning of approach, and
                // that leg needs a fix. A null flag on any leg checked before it throws.
                val procedureFinalLeg = it.legs.firstOrNull { it.isEndOfStarOrBeginningOfApp!! }

                val matchedStarTransitions = ArrayList<String>()
                val matchedStarFinals = ArrayList<String>()

                //check against each transition point
                val starsFinalLegFix = starsFinalLeg!!.fixIdentifier!!

                // An approach joins the top group when one of its transitions, or its final fix,
                // is the STAR's end fix.
                it.transitionPoints.forEach {
                    if (it == starsFinalLegFix) {
                        matchedStarTransitions.add(it)
                    }
                }

                val finalLegFix = procedureFinalLeg!!.fixIdentifier!!
                if (finalLegFix == starsFinalLegFix) {
                    matchedStarFinals.add(finalLegFix)
                }

                //check if any transitions or finals match
                if (matchedStarTransitions.isNotEmpty()) {
                    proceduresMatchedByTransitionPointOrFinal.add(it)
                }

                if (matchedStarFinals.isNotEmpty()) {
                    proceduresMatchedByTransitionPointOrFinal.add(it)
                }
            }
        }

        // An approach is added once for each STAR runway it serves. This group is only filled when
        // the STAR lists runways.
        CurrentFlight.star?.runways?.apply {
            this.forEach { runway ->
                val runwayMatchedProcedures = ArrayList<TerminalProcedure>()
                procedures.forEach {
                    if (it.runways.contains(runway)) {
                        runwayMatchedProcedures.add(it)
                    }
                }
                starRunwayProcedures.addAll(runwayMatchedProcedures)
            }
        }

        //get the other procedures
        starRunwayProcedures = (starRunwayProcedures - proceduresMatchedByTransitionPointOrFinal).toMutableList() as ArrayList<TerminalProcedure>
        // Each approach ends up in exactly one of the three groups, judged by TerminalProcedure
        // equality.
        otherProcedures = (procedures - proceduresMatchedByTransitionPointOrFinal - starRunwayProcedures).toMutableList() as ArrayList<TerminalProcedure>

        var toApproachItem: ProcedureFilterItem
        var approachItem: ProcedureFilterItem
        var innerApproachItem: ProcedureFilterItem
        var starToApproachItems = ArrayList<ProcedureFilterItem>()
        //iterate through the top group (the ones matched by transition point or the final one)


        //if there's a star check the group found with the star for matching points
        if (proceduresMatchedByTransitionPointOrFinal.size > 0) {
            toApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER).apply {
                header = "${CurrentFlight.star?.identifier} TO APPROACH"
            }

            filterItems.add(toApproachItem)

            val starsFinalLeg = CurrentFlight.star?.legs!!.firstOrNull { it.isEndOfStarOrBeginningOfApp == true }

            procedureIteration@ for (procedure in proceduresMatchedByTransitionPointOrFinal) {
                val procedureFinalLeg = procedure.legs.firstOrNull { it.isEndOfStarOrBeginningOfApp!! }

                val procedureTransitionPoints = procedure.transitionPoints

                if (procedureTransitionPoints.size > 0) {
                    val starTransitionName = starsFinalLeg!!.fixIdentifier!!

                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText
                        procedureData = Pair(procedure, "Final")
                    }

                    // The transition equal to the STAR's end fix goes straight into filterItems,
                    // under the TO APPROACH header. Every other transition becomes a level-2 child
                    // of approachItem.
                    transitionLoop@ for (transitionPoint in procedureTransitionPoints) {

                        //go through procedures transitions and check if it is the one of the star's
                        if (transitionPoint == starTransitionName) {
                            innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                                name = procedure.presentationText + " (${transitionPoint})"
                                procedureData = Pair(procedure, transitionPoint)
                            }

                            //we found one so add it at the top level
                            filterItems.add(innerApproachItem)
                        } else {
                            //if it doesn't match just add it to normal approach item
                            innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                                name = transitionPoint
                                procedureData = Pair(procedure, transitionPoint)
                                level = 2
                            }

                            approachItem.models.add(innerApproachItem)
                        }
                    }

                    val procedureFinalLegFixIdentifier = procedureFinalLeg!!.fixIdentifier!!

                    // The final segment is promoted the same way: when the STAR ends on the
                    // approach's final fix, "TEXT (Final)" goes to the top level.
                    if (starTransitionName == procedureFinalLegFixIdentifier) {
                        innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                            name = procedure.presentationText + " (Final)"
                            procedureData = Pair(procedure, "Final")
                        }

                        //we found one so add it at the top level
                        filterItems.add(innerApproachItem)
                    } else {
                        innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                            name = procedure.presentationText + " (Final)"
                            procedureData = Pair(procedure, "Final")
                        }

                        approachItem.models.add(innerApproachItem)
                    }


                    // A parent with a single child is collapsed. The child moves up to level 1 and
                    // is renamed with its tag, so child "ABC" of "ILS 27" becomes "ILS 27 (ABC)".
                    if (approachItem.models.size == 1) {
                        approachItem.models.first().apply {
                            level = 1
                            name = (this.procedureData.first as TerminalProcedure).presentationText + " (${this.procedureData.second as String})"
                        }.let {
                            starToApproachItems.add(it)
                        }
                    } else {
                        // These parents go into fromStarToRunways, so they are listed under the
                        // FROM header, not under TO APPROACH.
                        starToApproachItems.add(approachItem)
                    }
                } else {
                    // Approaches without transitions are flat, so they are selected here directly.
                    // Items with children are marked later by selectTheSelectedItem.
                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText + " (Final)"
                        procedureData = Pair(procedure, "Final")
                    }

                    //select it
                    if (procedure == CurrentFlight.approach) {
                        approachItem.selected = true
                    }

                    filterItems.add(approachItem)
                }
            }
        }

        val fromStarToRunways = ArrayList<ProcedureFilterItem>()

        //first add the procedures that were matched by transition or final to make sure they
        //are on top of the inner group
        fromStarToRunways.addAll(starToApproachItems)
        // The FROM header is shown when either runway-matched approaches or collapsed top-group
        // parents exist.
        if (starRunwayProcedures.isNotEmpty() || starToApproachItems.isNotEmpty()) {
            toApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER).apply {
                header = "FROM ${CurrentFlight.star?.identifier}"
            }

            filterItems.add(toApproachItem)

            //iterate through the runway group
            starRunwayProcedures.forEach { procedure ->
                val procedureTransitionPoints = procedure.transitionPoints

                if (procedureTransitionPoints.size > 0) {
                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText
                        procedureData = Pair(procedure, "Final")
                    }

                    procedure.transitionPoints.forEach {
                        innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                            name = it
                            procedureData = Pair(procedure, it)
                            level = 2
                        }

                        approachItem.models.add(innerApproachItem)
                    }

                    // "Final" is always the last child, after one child per transition, so an
                    // approach with two transitions gets three children.
                    innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = "Final"
                        procedureData = Pair(procedure, "Final")
                        level = 2
                    }

                    approachItem.models.add(innerApproachItem)

                    fromStarToRunways.add(approachItem)
                } else {
                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText.toString()
                        procedureData = Pair(procedure, "Final")
                    }

                    //select it
                    if (procedure == CurrentFlight.approach) {
                        approachItem.selected = true
                    }

                    fromStarToRunways.add(approachItem)
                }
            }
        }

        // now we have a set with both items from star to approach and star to runways, but we need them sorted
        filterItems.addAll(fromStarToRunways.sortedBy { it.name })

        // Other approaches are sorted by presentation text, while the FROM group above is sorted
        // by item name.
        if (otherProcedures.isNotEmpty()) {
            //add header
            toApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER).apply {
                header = "OTHER APPROACHES"
            }

            filterItems.add(toApproachItem)
            //iterate through the final group
            otherProcedures.sortedBy { it.presentationText }.forEach { procedure ->
                val procedureTransitionPoints = procedure.transitionPoints

                if (procedureTransitionPoints.size > 0) {
                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText
                        procedureData = Pair(procedure, "Final")
                    }

                    procedure.transitionPoints.forEach {
                        innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                            name = it
                            procedureData = Pair(procedure, it)
                            level = 2
                        }

                        approachItem.models.add(innerApproachItem)
                    }

                    innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = "Final"
                        procedureData = Pair(procedure, "Final")
                        level = 2
                    }

                    approachItem.models.add(innerApproachItem)

                    filterItems.add(approachItem)
                } else {
                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText.toString()
                        procedureData = Pair(procedure, "Final")
                    }

                    //select it
                    if (procedure == CurrentFlight.approach) {
                        approachItem.selected = true
                    }

                    filterItems.add(approachItem)
                }
            }
        }

        //add runways

        toApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER).apply {
            header = "DIRECT TO RUNWAY"
        }

        // This header is always added, even when the destination or its runways are null.
        filterItems.add(toApproachItem)

        CurrentFlight.destination?.runways?.forEach {
            approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH_RUNWAY).apply {
                name = it
                runway = it
            }

            filterItems.add(approachItem)
        }

        //before showing, if there is an approach and/or a transitionPoint already selected, select them in the ui
        val selectedItemIdentifier = CurrentFlight.approach?.identifier

        var selectedItemValue: String? = null

        // A selected approach takes precedence, and the runway is marked only when no approach is
        // set. "Final" matches the tag given to final segments.
        if (CurrentFlight.approach != null) {
            selectedItemValue = CurrentFlight.approach?.selectedTransitionPoint
            //if there's no transition point selected select the final
            if (selectedItemValue == null) {
                selectedItemValue = "Final"
            }
        } else {
            //if no approach has been selected check runway
            CurrentFlight.destination?.selectedRunway?.let {
                selectTheSelectedRunway(filterItems, it)
            }
        }

        info("the identifier is: ${selectedItemIdentifier}")

        if (selectedItemValue != null) {
            selectTheSelectedItem(filterItems, selectedItemValue, ProcedureFilterItem.ProcedureFilterItemType.APPROACH)
        }

        //finally show the popup
        showFilterPopup(event.position, filterItems)
    }

    /**
     * Marks the APPROACH_RUNWAY item whose runway equals the given one. A null runway marks
     * nothing.
     */
    private fun selectTheSelectedRunway(models: ArrayList<ProcedureFilterItem>, runway: String?) {
        models.forEach {
            if (runway != null && it.filterItemType != ProcedureFilterItem.ProcedureFilterItemType.HEADER) {

                if (it.filterItemType == ProcedureFilterItem.ProcedureFilterItemType.APPROACH_RUNWAY) {
                    if (it.runway == runway) {
                        it.selected = true
                    }
                }
            }
        }
    }

    /**
     * type picks which CurrentFlight procedure supplies the identifier. An item is marked when
     * both its procedure identifier and its tag match.
     */
    private fun selectTheSelectedItem(models: ArrayList<ProcedureFilterItem>, transitionPoint: String?, type: ProcedureFilterItem.ProcedureFilterItemType) {
        var selectedItemIdentifier: String? = null

        when (type) {
            ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL -> {
                selectedItemIdentifier = CurrentFlight.star?.identifier
            }
            ProcedureFilterItem.ProcedureFilterItemType.DEPARTURE -> {
                selectedItemIdentifier = CurrentFlight.sid?.identifier
            }
            ProcedureFilterItem.ProcedureFilterItemType.APPROACH -> {
                selectedItemIdentifier = CurrentFlight.approach?.identifier
            }

        }

        models.forEach {
            // Headers and runway items are never given procedureData when the list is built, so
            // they are skipped before the casts below.
            if (transitionPoint != null && it.filterItemType != ProcedureFilterItem.ProcedureFilterItemType.HEADER && it.filterItemType != ProcedureFilterItem.ProcedureFilterItemType.APPROACH_RUNWAY) {
                // Every other item must hold a TerminalProcedure and a String tag, or the casts
                // throw ClassCastException. The tag is either a transition fix or "Final".
                if ((it.procedureData.first as TerminalProcedure).identifier == selectedItemIdentifier && it.procedureData.second as String == transitionPoint) {
                    it.selected = true
                }

                //now check the inner ones
                it.models?.forEach {
                    if ((it.procedureData.first as TerminalProcedure).identifier == selectedItemIdentifier && it.procedureData.second as String == transitionPoint) {
                        it.selected = true
                    }
                }
            }
        }
    }
}
