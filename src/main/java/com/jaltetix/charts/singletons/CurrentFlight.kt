/*
 * Holds the state of the one flight being worked on and turns its route string into route-panel
 * items. A route string goes to FmsRepo.validateRoute. The response fills the departure, runway,
 * SID, STAR, approach and destination fields, and two parallel item lists: a full one and a
 * compact one. It also posts bus events for the map and the route panel, starts background chart
 * loads and saves the rebuilt route string back through ChartsRepo. createRouteStringFromFlight
 * does the reverse, rebuilding a route string from an item list. This lets an edited panel list be
 * validated again through updateRoutePanelList.
 */
package com.jaltetix.charts.singletons

import com.jaltetix.charts.events.route.NewRouteLoadedEvent
import com.jaltetix.charts.events.route.RouteFailedEvent
import com.jaltetix.charts.events.route.ShowRouteOnMapEvent
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.models.flights.Pinboard
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Fix
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.models.route.RouteAirway
import com.jaltetix.charts.models.route.RouteError
import com.jaltetix.charts.models.route.RouteItem
import com.jaltetix.charts.models.route.RouteResponse
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.network.repos.FmsRepo
import com.squareup.moshi.Moshi
import nl.komponents.kovenant.task
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * Shared mutable state with no locking. Values written by the background tasks below and read by
 * callers can change between reads. flight is lateinit and must be assigned before
 * getRoutePanelList gets past validation, because that call always starts a task that writes
 * flight.routeString.
 */
object CurrentFlight : AnkoLogger {

    var loaded = false
    lateinit var flight: Flight

    /**
     * The last response that validated, as posted in ShowRouteOnMapEvent. It is cleared by reset()
     * at the start of every rebuild, including one that then fails.
     */
    var routeForDisplay: RouteResponse? = null


    /**
     * The full item list from the last successful rebuild. It is a copy of the list that
     * getRoutePanelList returns, so changes to one do not show in the other.
     */
    var routeList: MutableList<RouteListItem>? = null
    var compactRouteList: MutableList<RouteListItem>? = null


    /**
     * Written only by the chart tasks started for a new flight, and only when their request id is
     * still current.
     */
    var departureCharts: List<Chart>? = null
    var destinationCharts: List<Chart>? = null

    // Incremented for each chart load so only the latest load's results are stored.
    @Volatile
    private var chartRequestId = 0

    var pinboard: Pinboard? = null

    lateinit var sids: List<TerminalProcedure>
    lateinit var stars: List<TerminalProcedure>
    lateinit var approaches: List<TerminalProcedure>

    // Departure & Destination
    var departure: Airport? = null
    var destination: Airport? = null

    var sid: TerminalProcedure? = null
    var star: TerminalProcedure? = null
    var approach: TerminalProcedure? = null

    // Keep track of the selected runway while building route
    var selectedRunway: String? = null

    /**
     * Clears the route, procedure, runway and airport selections. routeList, compactRouteList, the
     * chart lists, pinboard and flight are left as they were, so they keep the previous route
     * until a rebuild succeeds.
     */
    fun reset() {
        routeForDisplay = null
        sid = null
        star = null
        approach = null

        selectedRunway = null

        departure = null
        destination = null
    }

    fun hasSid(): Boolean {
        return sid != null
    }

    fun hasStar(): Boolean {
        return star != null
    }

    fun hasApproach(): Boolean {
        return approach != null
    }

    fun hasSelectedRunway(): Boolean {
        return selectedRunway != null
    }

    /**
     * Returns the navaid or waypoint of the first NDB, VHF or WAYPOINT item in routeList.
     * Airports, runways, procedures, airways and errors are skipped. Null when routeList is null
     * or holds no fix.
     */
    fun getLeftFix(): Fix? {
        return routeList?.firstOrNull { it.type == RouteListItem.RouteListItemType.NDB || it.type == RouteListItem.RouteListItemType.VHF || it.type == RouteListItem.RouteListItemType.WAYPOINT }
                ?.let {
                    when (it.type) {
                        RouteListItem.RouteListItemType.NDB -> it.ndb
                        RouteListItem.RouteListItemType.VHF -> it.vhf
                        RouteListItem.RouteListItemType.WAYPOINT -> it.waypoint
                        else -> null
                    }
                }
    }

    /**
     * Same search as getLeftFix but from the end of routeList, giving the last fix before the
     * arrival procedures.
     */
    fun getRightFix(): Fix? {
        return routeList?.lastOrNull { it.type == RouteListItem.RouteListItemType.NDB || it.type == RouteListItem.RouteListItemType.VHF || it.type == RouteListItem.RouteListItemType.WAYPOINT }
                ?.let {
                    when (it.type) {
                        RouteListItem.RouteListItemType.NDB -> it.ndb
                        RouteListItem.RouteListItemType.VHF -> it.vhf
                        RouteListItem.RouteListItemType.WAYPOINT -> it.waypoint
                        else -> null
                    }
                }
    }

    /**
     * Builds a space-separated route string: the departure with an optional departure runway, each
     * SID, airway, fix and STAR identifier, then the destination with an approach or runway
     * suffix. Example: for items [AIRPORT A, RUNWAY "RW27", SID S1, WAYPOINT W, STAR S2, APPROACH
     * AP with no transitions, AIRPORT B], the result is "A/27 S1 W S2 B/AP". It depends on the
     * departure and destination fields set by the last rebuild, not on the airport items in the
     * list.
     */
    fun createRouteStringFromFlight(routeListItems: List<RouteListItem>): String {
        var routeString = ""

        // Add Departure
        departure?.let {
            routeString += "${it.identifier} "

            // Index 1 is checked because lists from getRoutePanelList put the departure airport at
            // index 0 and the departure runway right after it. substring(2) drops the first two
            // characters of the runway value.
            if (routeListItems.size > 1 && routeListItems[1].type == RouteListItem.RouteListItemType.RUNWAY && !routeListItems[1].isApproachRunway) {
                // Assigns rather than appends, replacing the plain "IDENT " just added with
                // "IDENT/runway ".
                routeString = "${it.identifier}/${routeListItems[1].runway!!.substring(2)} "
            }
        }

        // Loop through route item list and add them to routestring
        for (routeItem in routeListItems) {
            // Airport, runway, approach and error items add nothing here. The airports and the
            // approach or arrival runway are written by the departure and destination blocks
            // instead.
            routeString += when (routeItem.type) {
                RouteListItem.RouteListItemType.SID -> "${routeItem.sid.identifier} "
                RouteListItem.RouteListItemType.AIRWAY -> "${routeItem.airway.airway_ident} "
                RouteListItem.RouteListItemType.WAYPOINT -> "${routeItem.waypoint.identifier} "
                RouteListItem.RouteListItemType.VHF -> "${routeItem.vhf.identifier} "
                RouteListItem.RouteListItemType.NDB -> "${routeItem.ndb.identifier} "
                RouteListItem.RouteListItemType.STAR -> "${routeItem.star.identifier} "
                else -> ""
            }
        }

        // Add Destination
        destination?.let {
            // Requiring more than two items keeps lastIndex - 1 at index 1 or above. The item
            // before the last is read because the approach, or an arrival runway, is added just
            // before the destination airport item.
            if (routeListItems.size > 2) {
                routeString += run {
                    val approachItem = routeListItems[routeListItems.lastIndex - 1]
                    if (approachItem.type == RouteListItem.RouteListItemType.APPROACH) {
                        val approach = approachItem.approach
                        if (approach.transitionPoints.size > 0) {
                            // With a transition chosen, the suffix is "DEST/TRANSITION.APPROACH".
                            // With none chosen, or with an approach that has no transition points,
                            // it is "DEST/APPROACH".
                            if (approach.selectedTransitionPoint != null) {
                                // The "Final" transition is left out of the route string.
                                if (approach.selectedTransitionPoint != "Final") {
                                    "${it.identifier}/${approach.selectedTransitionPoint}.${approach.identifier}"
                                } else {
                                    "${it.identifier}/${approach.identifier}"
                                }
                            } else {
                                "${it.identifier}/${approach.identifier}"
                            }
                        } else {
                            "${it.identifier}/${approach.identifier}"
                        }
                    } else if (routeListItems[routeListItems.lastIndex - 1].isApproachRunway) {
                        "${it.identifier}/${routeListItems[routeListItems.lastIndex - 1].runway!!.substring(2)}"
                    } else {
                        it.identifier
                    }
                }
            } else {
                routeString += it.identifier
            }
        }

        info("generated routestring: " + routeString)
        return routeString

    }

    /**
     * Uses the flight's stored route string with the default arguments, so the map bounds flag is
     * true and charts for both airports are loaded.
     */
    fun getRoutePanelList(flight: Flight): List<RouteListItem> {
        return getRoutePanelList(flight.routeString)
    }

    /**
     * Rebuilds after edits in the panel: the items are turned back into a string and validated
     * again. False is passed for the ShowRouteOnMapEvent bounds flag and for isNewFlight, so no
     * chart loads start and the chart request id is not advanced.
     */
    fun updateRoutePanelList(itemList: List<RouteListItem>): List<RouteListItem> {
        return getRoutePanelList(createRouteStringFromFlight(itemList), false, false)
    }

    /**
     * The returned list is dropped; callers get the result through routeList, compactRouteList and
     * the posted events.
     */
    fun updateRoutePanelList(routeString: String) {
        getRoutePanelList(routeString)
    }


    /**
     * Order of work: reset, validate, post the map event, build both lists, store them, start
     * chart loads for a new flight, post NewRouteLoadedEvent, then save the rebuilt route string
     * in the background. Returns the full item list, or an empty list after posting
     * RouteFailedEvent.
     */
    private fun getRoutePanelList(routeString: String, bounds: Boolean = true, isNewFlight: Boolean = true): List<RouteListItem> {
        // Get new route for string
        reset()

        // A null response is turned into an exception so that a null result and a thrown error
        // both take the same failure path. That path returns before routeList and compactRouteList
        // are touched, leaving the selections cleared by reset().
        val routeValidateResponse = try {
            FmsRepo.validateRoute(routeString)
                    ?: throw NullPointerException()
        } catch (ex: Exception) {
            // If the route could not be validated publish to bus.
            EventBus.getDefault().post(RouteFailedEvent())
            return emptyList()
        }

        // Store items from API before manipulation
        val routePanelItems = mutableListOf<RouteListItem>()
        val compactItems = mutableListOf<RouteListItem>()

        // Posted before the lists are built, so listeners of ShowRouteOnMapEvent get the raw
        // response while routeList still holds the previous route.
        routeValidateResponse.apply {
            routeForDisplay = this
            EventBus.getDefault().post(ShowRouteOnMapEvent(this, bounds))
        }

        // First add a departure airport if it exists
        routeValidateResponse.departure?.let {
            routePanelItems.add(RouteListItem(RouteListItem.RouteListItemType.AIRPORT).apply { airport = routeValidateResponse.departure!! })
            compactItems.add(RouteListItem(RouteListItem.RouteListItemType.AIRPORT).apply { airport = routeValidateResponse.departure!! })
            departure = it
        }


        // Add a departure runway if one was specified
        routeValidateResponse.departure?.selectedRunway?.let {
            routePanelItems.add(RouteListItem(RouteListItem.RouteListItemType.RUNWAY).apply { runway = it })
            compactItems.add(RouteListItem(RouteListItem.RouteListItemType.RUNWAY).apply { runway = it })
            selectedRunway = it
        }

        // Add the SID if one exists
        routeValidateResponse.sid?.let {
            routePanelItems.add(RouteListItem(RouteListItem.RouteListItemType.SID).apply { sid = routeValidateResponse.sid!! })
            compactItems.add(RouteListItem(RouteListItem.RouteListItemType.SID).apply { sid = routeValidateResponse.sid!! })
            sid = it
        }

        // Now Parse the route items and create the items.
        routeValidateResponse.expandedRouteItems?.forEach {
            when (it.type) {
                RouteItem.RouteItemType.AIRWAY -> {
                    // A new Moshi instance and adapters are built for every item.
                    val adapter = Moshi.Builder().build().adapter(Map::class.java)
                    val p = adapter.toJson(it.itemData)

                    val airwayAdapter = Moshi.Builder().build().adapter(RouteAirway::class.java)
                    val ra = airwayAdapter.fromJson(p)

                    routePanelItems.add(RouteListItem(RouteListItem.RouteListItemType.AIRWAY).apply { airway = ra!! })

                }
                RouteItem.RouteItemType.FIX -> {
                    // Fixes are told apart by the "object_type" entry. Any other value adds no
                    // item and logs nothing.
                    when (it.itemData["object_type"]) {
                        "vhf_navaid" -> {
                            val adapter = Moshi.Builder().build().adapter(Map::class.java)
                            val p = adapter.toJson(it.itemData)

                            val vhfAdapter = Moshi.Builder().build().adapter(VhfNavaid::class.java)
                            val ra = vhfAdapter.fromJson(p)
                            routePanelItems.add(RouteListItem(RouteListItem.RouteListItemType.VHF).apply { vhf = ra!! })
                        }
                        "ndb_navaid" -> {
                            val adapter = Moshi.Builder().build().adapter(Map::class.java)
                            val p = adapter.toJson(it.itemData)

                            val ndbAdapter = Moshi.Builder().build().adapter(NdbNavaid::class.java)
                            val ra = ndbAdapter.fromJson(p)
                            routePanelItems.add(RouteListItem(RouteListItem.RouteListItemType.NDB).apply { ndb = ra!! })

                        }
                        "waypoint" -> {
                            val adapter = Moshi.Builder().build().adapter(Map::class.java)
                            val p = adapter.toJson(it.itemData)

                            val waypointAdapter = Moshi.Builder().build().adapter(Waypoint::class.java)
                            val ra = waypointAdapter.fromJson(p)

                            routePanelItems.add(RouteListItem(RouteListItem.RouteListItemType.WAYPOINT).apply { waypoint = ra!! })


                        }
                    }

                }
                RouteItem.RouteItemType.ERROR -> {
                    val adapter = Moshi.Builder().build().adapter(Map::class.java)
                    val p = adapter.toJson(it.itemData)

                    val ndbAdapter = Moshi.Builder().build().adapter(RouteError::class.java)
                    val ra = ndbAdapter.fromJson(p)

                    routePanelItems.add(RouteListItem(RouteListItem.RouteListItemType.ERROR).apply { error = ra!! })
                }
                else -> {
                    info("We have something that doesnt match oh no!")
                }
            }
        }

        // Now Parse the compact route items and create the items.
        routeValidateResponse.compactRouteItems?.forEach {
            when (it.type) {
                RouteItem.RouteItemType.AIRWAY -> {
                    val adapter = Moshi.Builder().build().adapter(Map::class.java)
                    val p = adapter.toJson(it.itemData)

                    val airwayAdapter = Moshi.Builder().build().adapter(RouteAirway::class.java)
                    val ra = airwayAdapter.fromJson(p)

                    compactItems.add(RouteListItem(RouteListItem.RouteListItemType.AIRWAY).apply { airway = ra!! })

                }
                RouteItem.RouteItemType.FIX -> {
                    when (it.itemData["object_type"]) {
                        "vhf_navaid" -> {
                            val adapter = Moshi.Builder().build().adapter(Map::class.java)
                            val p = adapter.toJson(it.itemData)

                            val vhfAdapter = Moshi.Builder().build().adapter(VhfNavaid::class.java)
                            val ra = vhfAdapter.fromJson(p)
                            compactItems.add(RouteListItem(RouteListItem.RouteListItemType.VHF).apply { vhf = ra!! })
                        }
                        "ndb_navaid" -> {
                            val adapter = Moshi.Builder().build().adapter(Map::class.java)
                            val p = adapter.toJson(it.itemData)

                            val ndbAdapter = Moshi.Builder().build().adapter(NdbNavaid::class.java)
                            val ra = ndbAdapter.fromJson(p)
                            compactItems.add(RouteListItem(RouteListItem.RouteListItemType.NDB).apply { ndb = ra!! })

                        }
                        "waypoint" -> {
                            val adapter = Moshi.Builder().build().adapter(Map::class.java)
                            val p = adapter.toJson(it.itemData)

                            val waypointAdapter = Moshi.Builder().build().adapter(Waypoint::class.java)
                            val ra = waypointAdapter.fromJson(p)

                            compactItems.add(RouteListItem(RouteListItem.RouteListItemType.WAYPOINT).apply { waypoint = ra!! })


                        }
                    }

                }
                RouteItem.RouteItemType.ERROR -> {
                    info("We have this ERROR object " + it)
                    val adapter = Moshi.Builder().build().adapter(Map::class.java)
                    val p = adapter.toJson(it.itemData)

                    val ndbAdapter = Moshi.Builder().build().adapter(RouteError::class.java)
                    val ra = ndbAdapter.fromJson(p)

                    compactItems.add(RouteListItem(RouteListItem.RouteListItemType.ERROR).apply { error = ra!! })
                }
                else -> {
                    info("We have something that doesnt match oh no!")
                }
            }
        }

        // Check for Terminal procedures and update route list
        routeValidateResponse.apply {
            // Inside apply, unqualified star, approach and destination refer to the response. The
            // singleton fields are therefore written through CurrentFlight.
            star?.let {
                // Add the STAR using the waypoint prior to the STAR to add transition point.
                val starItem = RouteListItem(RouteListItem.RouteListItemType.STAR).apply { star = routeValidateResponse.star!! }
                routePanelItems.add(starItem)
                compactItems.add(RouteListItem(RouteListItem.RouteListItemType.STAR).apply { star = routeValidateResponse.star!! })

                // Takes the item just before the STAR, which is the last route item added from the
                // expanded list.
                val finalStarItem = routePanelItems.get(routePanelItems.indexOf(starItem) - 1)
                var lastItem = ""
                finalStarItem?.apply {
                    lastItem = when (finalStarItem.type) {
                        RouteListItem.RouteListItemType.NDB -> this.ndb.identifier!!
                        RouteListItem.RouteListItemType.VHF -> this.vhf.identifier!!
                        RouteListItem.RouteListItemType.WAYPOINT -> this.waypoint.identifier!!
                        else -> ""
                    }
                }

                // Marks the preceding fix as the STAR's transition only when the STAR lists it.
                // Example: a route ending with fix ABC before a STAR whose transitionPoints
                // contain "ABC" sets selectedTransitionPoint to "ABC". Otherwise the STAR's
                // existing value is left untouched. This changes the STAR object held by the
                // response, which is also routeForDisplay.
                if (it.transitionPoints.contains(lastItem)) {
                    it.selectedTransitionPoint = lastItem
                }

                CurrentFlight.star = it
            }

            approach?.let {
                // Add the approach if one exists
                routePanelItems.add(RouteListItem(RouteListItem.RouteListItemType.APPROACH).apply { approach = routeValidateResponse.approach!! })
                compactItems.add(RouteListItem(RouteListItem.RouteListItemType.APPROACH).apply { approach = routeValidateResponse.approach!! })
                CurrentFlight.approach = it
            }

            destination?.let {
                // Add a arrival runway if one was specified and theres no approach
                val arrivalRunway = it.selectedRunway
                if (arrivalRunway != null) {
                    // An arrival runway item is added only when there is no approach, so the slot
                    // before the destination airport holds one or the other.
                    // createRouteStringFromFlight relies on this layout when it reads lastIndex -
                    // 1.
                    if (routeValidateResponse.approach == null) {
                        routePanelItems.add(RouteListItem(RouteListItem.RouteListItemType.RUNWAY).apply { runway = arrivalRunway
                        isApproachRunway = true })

                        compactItems.add(RouteListItem(RouteListItem.RouteListItemType.RUNWAY).apply { runway = arrivalRunway
                        isApproachRunway = true })
                    }
                }

                routePanelItems.add(RouteListItem(RouteListItem.RouteListItemType.AIRPORT).apply { airport = routeValidateResponse.destination!! })
                compactItems.add(RouteListItem(RouteListItem.RouteListItemType.AIRPORT).apply { airport = routeValidateResponse.destination!! })
                CurrentFlight.destination = it
            }
        }

        // After all checks are completed and lists loaded load into the singleton
        routeList = routePanelItems.toMutableList()
        compactRouteList = compactItems.toMutableList()

        // Only new flights load charts; rebuilds after edits keep the chart lists they already
        // have.
        if (isNewFlight) {

            // Load the charts for both airports in background tasks.
            val requestId = ++chartRequestId
            task {
                ChartsRepo.getChartsForAirportIcaoCao(flight.departureAirport, RuntimeModel.chartMode)
            }.success {
                if (requestId == chartRequestId) {
                    departureCharts = it
                }
            }

            task {
                ChartsRepo.getChartsForAirportIcaoCao(flight.destinationAirport, RuntimeModel.chartMode)
            }.success {
                if (requestId == chartRequestId) {
                    destinationCharts = it
                }
            }
        }
        // Exactly one NewRouteLoadedEvent is posted: with the response's errors when present,
        // otherwise with an empty list.
        routeValidateResponse.apply {
            errors?.let {
                EventBus.getDefault().post(NewRouteLoadedEvent(routeList ?: throw NullPointerException(), it, isNewFlight))
            }

            if (errors == null) {
                EventBus.getDefault().post(NewRouteLoadedEvent(routeList ?: throw NullPointerException(), ArrayList(), isNewFlight))
            }
        }

        // Runs after the event is posted, so listeners may run before flight.routeString holds the
        // normalised string written here.
        task {
            flight.routeString = createRouteStringFromFlight(routePanelItems)
            ChartsRepo.updateFlight(flight)
        }

        return routePanelItems
    }


    /**
     * Compares icao against the alternates, the departure and the destination without regard to
     * case. Requires flight to have been assigned.
     */
    fun isAirportInFlight(icao: String): Boolean {
        flight.apply {
            alternateAirports.forEach {
                if (it.toLowerCase() == icao.toLowerCase()) {
                    return true
                }
            }
            if (departureAirport.toLowerCase() == icao.toLowerCase()) {
                return true
            }
            if (destinationAirport.toLowerCase() == icao.toLowerCase()) {
                return true
            }
        }
        return false
    }
}
