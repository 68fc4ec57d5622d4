/*
 * Turns taps on route panel items into posts on the default EventBus. An airway tap looks up the
 * items on either side of the airway in CurrentFlight.routeList and builds an AirwaySegment from
 * those two fixes. Procedure taps first write preselected fix and runway fields onto the
 * TerminalProcedure object itself, then post an event that carries that same object. Apart from
 * onRouteListItemLongClicked, the long-click handlers and the runway tap handler only log.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.graphics.Point

import com.jaltetix.charts.events.FixInteractionEvent
import com.jaltetix.charts.events.FmsAirportInteractionEvent
import com.jaltetix.charts.events.map.AirwaySegmentInteractionEvent
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.AirwaySegment
import com.jaltetix.charts.models.navdata.Fix
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.models.route.RouteAirway
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.RouteItemLongClickedEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowApproachOnMapEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowSidOnMapEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowStarOnMapEvent
import com.jaltetix.charts.singletons.CurrentFlight

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class RoutePanelClickListener : RouteListAdapter.OnItemClickListener, AnkoLogger {

    /**
     * Requires the airway item to be in routeList with an item on each side, because its endpoints
     * are taken from index - 1 and index + 1. Example: for [WPT A, AIRWAY J1, WPT B], J1 sits at
     * index 1, so prev is A (index 0) and next is B (index 2).
     */
    override fun onAirwayClicked(airway: RouteListItem) {
        val routeList = CurrentFlight.routeList ?: return
        val index = routeList.indexOf(airway)
        val prevFix = routeList[index - 1]
        val nextFix = routeList[index + 1]

        var prev: Fix? = null

        // Only VHF, NDB and waypoint neighbours map to a Fix. An airport, runway or procedure
        // neighbour leaves the value null, so no event is posted.
        when (prevFix.type) {
            RouteListItem.RouteListItemType.VHF -> prev = prevFix.vhf
            RouteListItem.RouteListItemType.NDB -> prev = prevFix.ndb
            RouteListItem.RouteListItemType.WAYPOINT -> prev = prevFix.waypoint
            else -> {
            }
        }

        var next: Fix? = null

        when (nextFix.type) {
            RouteListItem.RouteListItemType.VHF -> next = nextFix.vhf
            RouteListItem.RouteListItemType.NDB -> next = nextFix.ndb
            RouteListItem.RouteListItemType.WAYPOINT -> next = nextFix.waypoint
            else -> {
            }
        }

        if (prev != null && next != null) {

            // The airway ident fills the first two arguments and its distance the seventh. Each
            // fix's magnetic variation, identifier, latitude and longitude must be non-null, since
            // the !! operators throw otherwise.
            val segment = AirwaySegment(
                airway.airway.airway_ident,
                airway.airway.airway_ident,
                "",
                "B",
                "",
                "",
                airway.airway.distance,
                0.0,
                prev.magneticVariation!!,
                0.0,
                next.magneticVariation!!,
                "N/A",
                "N/A",
                prev.identifier!!,
                next.identifier!!,
                prev.latitude!!,
                next.latitude!!,
                prev.longitude!!,
                next.longitude!!,
                ""
            )

            EventBus.getDefault().post(AirwaySegmentInteractionEvent(segment, false))
        }
    }

    /**
     * Forwards the item and its on-screen point. RunwayViewHolder calls this on both tap and long
     * press.
     */
    override fun onRouteListItemLongClicked(item: RouteListItem, position: Point) {
        EventBus.getDefault().post(RouteItemLongClickedEvent(item, position))
    }

    override fun onAirportClicked(airport: Airport) {
        EventBus.getDefault().post(FmsAirportInteractionEvent(airport, false))
    }

    override fun onVhfClicked(vhf: VhfNavaid) {
        EventBus.getDefault().post(FixInteractionEvent(vhf, false))
    }

    override fun onNdbClicked(ndb: NdbNavaid) {
        EventBus.getDefault().post(FixInteractionEvent(ndb, false))
    }

    override fun onWaypointClicked(waypoint: Waypoint) {
        EventBus.getDefault().post(FixInteractionEvent(waypoint, false))
    }

    override fun onRunwayClicked(runway: String) {
        info("runway clicked")
    }

    /**
     * The preselection is written onto the shared procedure object before posting, so the receiver
     * reads it from the event's procedure. With no selected transition, it falls back to "Final".
     */
    override fun onApproachClicked(approach: TerminalProcedure) {
        if (approach.selectedTransitionPoint != null)
            approach.preSelectedFix = approach.selectedTransitionPoint
        else approach.preSelectedFix = "Final"

        EventBus.getDefault().post(ShowApproachOnMapEvent(approach, true, true))
    }

    /**
     * The assignments run in priority order, with later ones overwriting earlier ones. A
     * transition equal to CurrentFlight's left fix is set first, and a selected transition then
     * replaces it. Example: left fix ABC listed in the transitions plus a selected XYZ gives XYZ;
     * without XYZ it stays ABC; with neither, preSelectedFix keeps its earlier value.
     */
    override fun onSidClicked(sid: TerminalProcedure) {

        if (CurrentFlight.getLeftFix() != null && sid.transitionPoints.contains(CurrentFlight.getLeftFix()!!.identifier))
            sid.preSelectedFix = CurrentFlight.getLeftFix()!!.identifier

        if (sid.selectedTransitionPoint != null)
            sid.preSelectedFix = sid.selectedTransitionPoint

        // The runway is copied only when one is selected; otherwise any earlier preSelectedRunway
        // stays on the object.
        if (CurrentFlight.selectedRunway != null)
            sid.preSelectedRunway = CurrentFlight.selectedRunway!!

        EventBus.getDefault().post(ShowSidOnMapEvent(sid, true, true))
    }

    /**
     * Works like the SID handler, but without the left-fix check, and it takes the runway from the
     * destination airport rather than from CurrentFlight.
     */
    override fun onStarClicked(star: TerminalProcedure) {
        if (star.selectedTransitionPoint != null)
            star.preSelectedFix = star.selectedTransitionPoint
        if (CurrentFlight.destination?.selectedRunway != null)
            star.preSelectedRunway = CurrentFlight.destination?.selectedRunway!!

        EventBus.getDefault().post(ShowStarOnMapEvent(star, true, true))
    }

    override fun onAirportLongClicked(airport: Airport) {
        info("Airport Longclicked")
    }

    override fun onAirwayLongClicked(airway: RouteAirway) {
        info("Airway Longclicked")
    }

    override fun onVhfLongClicked(vhf: VhfNavaid) {
        info("vhf Longlicked")
    }

    override fun onNdbLongClicked(ndb: NdbNavaid) {
        info("ndb Longclicked")
    }

    override fun onWaypointLongClicked(waypoint: Waypoint) {
        info("waypoint Longclicked")
    }

    override fun onRunwayLongClicked(runway: String) {
        info("runway Longclicked")
    }

    override fun onApproachLongClicked(approach: TerminalProcedure) {
        info("approach Longclicked")
    }

    override fun onSidLongClicked(sid: TerminalProcedure) {
        info("procedure Longclicked")
    }

    override fun onStarLongClicked(star: TerminalProcedure) {
        info("star Longclicked")
    }

    /**
     * Does nothing; RunwayViewHolder reports taps through onRouteListItemLongClicked instead.
     */
    override fun onRouteListItemClicked(item: RouteListItem, position: Point) {
    }
}
