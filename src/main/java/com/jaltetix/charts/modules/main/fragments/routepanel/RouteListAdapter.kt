/*
 * Backs the route panel's RecyclerView with one ordered list of route items, where the first and
 * last entries are treated as origin and destination and fixes, airways, runways and terminal
 * procedures sit between them. Each item is shown by a view holder chosen from its type. Most
 * edits change routeList in place, send the matching RecyclerView notification, then pass the
 * whole list to CurrentFlight.updateRoutePanelList in a Kovenant task. Runway, procedure and most
 * fix insertions first smooth-scroll the list. They then defer the actual insert to a one-shot
 * ScrollCompleteListener subclass that runs when scrolling goes idle. The recyclerview field must
 * be set before any method that scrolls.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.content.Context
import android.graphics.Point
import android.os.Handler
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.inflate
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Fix
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.models.route.RouteAirway
import com.jaltetix.charts.singletons.CurrentFlight

import nl.komponents.kovenant.task

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * routeList is the one list every method reads and edits: setRoutePanelList swaps the reference,
 * while every other method mutates it in place, so the same object is what reaches CurrentFlight.
 * The listener is handed to every view holder that is created.
 */
class RouteListAdapter(val context: Context, var routeList: MutableList<RouteListItem>, val listener: OnItemClickListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>(), AnkoLogger {

    /**
     * Must be assigned before any insert or a new-flight setRoutePanelList call, since those use
     * it. Reading a lateinit before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var recyclerview: RecyclerView

    override fun getItemViewType(position: Int): Int {
        // The item type's value doubles as the RecyclerView view type, which onCreateViewHolder
        // maps back to a holder class.
        return routeList[position].type.value
    }

    /**
     * Every branch inflates the same layout; the holders differ only in how they bind and report
     * clicks. A view type matching none of the branches falls through to ErrorViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == RouteListItem.RouteListItemType.AIRPORT.value) {
            AirportViewHolder(parent.inflate(R.layout.routepanel_listitem), listener)
        } else if (viewType == RouteListItem.RouteListItemType.AIRWAY.value) {
            AirwayViewHolder(parent.inflate(R.layout.routepanel_listitem), listener)
        } else if (viewType == RouteListItem.RouteListItemType.VHF.value) {
            VhfViewHolder(parent.inflate(R.layout.routepanel_listitem), listener)
        } else if (viewType == RouteListItem.RouteListItemType.NDB.value) {
            NdbViewHolder(parent.inflate(R.layout.routepanel_listitem), listener)
        } else if (viewType == RouteListItem.RouteListItemType.WAYPOINT.value) {
            WaypointViewHolder(parent.inflate(R.layout.routepanel_listitem), listener)
        } else if (viewType == RouteListItem.RouteListItemType.RUNWAY.value) {
            RunwayViewHolder(parent.inflate(R.layout.routepanel_listitem), listener)
        } else if (viewType == RouteListItem.RouteListItemType.APPROACH.value) {
            ApproachViewHolder(parent.inflate(R.layout.routepanel_listitem), listener)
        } else if (viewType == RouteListItem.RouteListItemType.SID.value) {
            SidViewHolder(parent.inflate(R.layout.routepanel_listitem), listener)
        } else if (viewType == RouteListItem.RouteListItemType.STAR.value) {
            StarViewHolder(parent.inflate(R.layout.routepanel_listitem), listener)
        } else {
            ErrorViewHolder(parent.inflate(R.layout.routepanel_listitem), listener)
        }
    }

    /**
     * The cast throws unless the holder created for this view type is a RouteViewHolder; all
     * binding is done by the holder from the item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as RouteViewHolder).bindViews(routeList[position])
    }

    override fun getItemCount(): Int {
        return routeList.size
    }

    /**
     * Keeps the caller's list object rather than copying it, so later in-place edits here also
     * change that list. The whole data set is redrawn because old and new lists are not diffed,
     * and a new flight jumps back to the top.
     */
    fun setRoutePanelList(list: MutableList<RouteListItem>, isNewFlight: Boolean) {
        routeList = list
        notifyDataSetChanged()
        if (isNewFlight) recyclerview.scrollToPosition(0)
    }

    fun clear() {
        // Reduces the route to origin, one DCT airway, and destination; for example [ORIG, DCT, A,
        // J1, DEST] becomes [ORIG, DCT, DEST]. Lists of two items or fewer are left as they are,
        // but the CurrentFlight update below still runs.
        if (routeList.size > 2) {
            val origin = routeList.first()
            val destination = routeList.last()
            routeList.clear()

            routeList.add(origin)
            routeList.add(RouteListItem(RouteListItem.RouteListItemType.AIRWAY).also { it.airway = RouteAirway("DCT", 0.0, 0.0) })
            routeList.add(destination)

            notifyDataSetChanged()
        }

        // Runs on a Kovenant worker with the same list object the UI uses; the success callback
        // only logs.
        task { CurrentFlight.updateRoutePanelList(routeList) }.success {
            info { "yes yes yes" }
        }

    }

    /**
     * Empties the list locally only; unlike clear, nothing is sent to CurrentFlight.
     */
    fun unload() {
        routeList.clear()
        notifyDataSetChanged()
    }

    /**
     * Swaps the item at index with the one two slots later, the next fix when fixes and airways
     * alternate, but only if that later item is an NDB, VHF or waypoint; the type at index is not
     * checked. Example: [ORIG, DCT, A, J1, B, V2, C] with index 2 becomes [ORIG, DCT, B, J1, A,
     * V2, C], and the airways at 1, 3 and 5 become DCT.
     */
    fun moveFixRight(index: Int) {
        val fixListItem = routeList.getOrNull(index + 2)

        if (fixListItem != null) {
            if (fixListItem.type == RouteListItem.RouteListItemType.NDB || fixListItem.type == RouteListItem.RouteListItemType.VHF || fixListItem.type == RouteListItem.RouteListItemType.WAYPOINT) {
                routeList[index + 2] = routeList[index]
                routeList[index] = fixListItem

                // Also update Airways

                val airwayBeforeFix = routeList.getOrNull(index - 1)
                // Each airway touching either swapped fix is reset to DCT, since its named airway
                // may no longer join the new neighbours. getOrNull turns index-1 at the list start
                // into null instead of throwing.
                if (airwayBeforeFix != null && airwayBeforeFix.type == RouteListItem.RouteListItemType.AIRWAY) {
                    routeList[index - 1].airway?.airway_ident = "DCT"
                }

                val airwayAfterFix = routeList.getOrNull(index + 1)
                if (airwayAfterFix != null && airwayAfterFix.type == RouteListItem.RouteListItemType.AIRWAY) {
                    routeList[index + 1].airway?.airway_ident = "DCT"
                }

                val airwayAfterStartPoint = routeList.getOrNull(index + 3)
                if (airwayAfterStartPoint != null && airwayAfterStartPoint.type == RouteListItem.RouteListItemType.AIRWAY) {
                    routeList[index + 3].airway?.airway_ident = "DCT"
                }
            }
        }

        // The redraw and CurrentFlight update run even when no swap happened.
        notifyDataSetChanged()
        task { CurrentFlight.updateRoutePanelList(routeList) }.success {
            info { "updated flight after moving fix right" }
        }
    }

    /**
     * Mirror of moveFixRight: swaps with the item two slots earlier if that is a fix, then resets
     * the airways at index+1, index-1 and index-3. Example: [ORIG, DCT, A, J1, B] with index 4
     * becomes [ORIG, DCT, B, J1, A]; J1 and the first DCT are reset, and index+1 is past the end
     * and skipped.
     */
    fun moveFixLeft(index: Int) {
        val fixListItem = routeList.getOrNull(index - 2)

        if (fixListItem != null) {
            if (fixListItem.type == RouteListItem.RouteListItemType.NDB || fixListItem.type == RouteListItem.RouteListItemType.VHF || fixListItem.type == RouteListItem.RouteListItemType.WAYPOINT) {
                routeList[index - 2] = routeList[index]
                routeList[index] = fixListItem

                // Also update Airways

                val airwayBeforeFix = routeList.getOrNull(index + 1)
                if (airwayBeforeFix != null && airwayBeforeFix.type == RouteListItem.RouteListItemType.AIRWAY) {
                    routeList[index + 1].airway?.airway_ident = "DCT"
                }

                val airwayAfterFix = routeList.getOrNull(index - 1)
                if (airwayAfterFix != null && airwayAfterFix.type == RouteListItem.RouteListItemType.AIRWAY) {
                    routeList[index - 1].airway?.airway_ident = "DCT"
                }

                val airwayAfterStartPoint = routeList.getOrNull(index - 3)
                if (airwayAfterStartPoint != null && airwayAfterStartPoint.type == RouteListItem.RouteListItemType.AIRWAY) {
                    routeList[index - 3].airway?.airway_ident = "DCT"
                }
            }
        }

        notifyDataSetChanged()
        task { CurrentFlight.updateRoutePanelList(routeList) }.success {
            info { "updated flight after moving fix left" }
        }
    }

    /**
     * Dispatches by type; airport items fall into an empty branch, so the route's ends are never
     * removed here.
     */
    fun deleteItem(item: RouteListItem) {
        when (item.type) {
            RouteListItem.RouteListItemType.WAYPOINT, RouteListItem.RouteListItemType.NDB, RouteListItem.RouteListItemType.VHF -> {
                deleteFix(item)
            }
            RouteListItem.RouteListItemType.AIRWAY -> {
                deleteAirway(item)
            }
            RouteListItem.RouteListItemType.RUNWAY -> {
                deleteRunway(item)
            }
            RouteListItem.RouteListItemType.STAR, RouteListItem.RouteListItemType.SID, RouteListItem.RouteListItemType.APPROACH -> {
                deleteProcedure(item)
            }
            RouteListItem.RouteListItemType.ERROR -> {
                deleteError(item)
            }
            RouteListItem.RouteListItemType.AIRPORT -> {

            }
        }
    }

    /**
     * Only runways and the three procedure types are handled; any other type is ignored here.
     */
    fun insertItem(item: RouteListItem) {
        when (item.type) {
            RouteListItem.RouteListItemType.RUNWAY -> {
                insertRunway(item)
            }
            RouteListItem.RouteListItemType.SID -> {
                insertSid(item)
            }
            RouteListItem.RouteListItemType.APPROACH -> {
                insertApproach(item)
            }
            RouteListItem.RouteListItemType.STAR -> {
                insertStar(item)
            }
            else -> {}
        }
    }

    private fun insertSid(item: RouteListItem) {
        // Smooth scroll to first position
        recyclerview.smoothScrollToPosition(0)

        // Then insert and notify changes once the scroll completes
        recyclerview.addOnScrollListener(InsertSidScrollListener(this, item))
    }

    private fun insertApproach(item: RouteListItem) {

        // Scrolls to the destination; ApproachScrollCompleteListener works out the slot just
        // before it only once scrolling stops.
        recyclerview.smoothScrollToPosition(routeList.size - 1)

        recyclerview.addOnScrollListener(ApproachScrollCompleteListener(this, item))

    }

    private fun insertStar(item: RouteListItem) {

        // If the flight already has a STAR, the first STAR item is removed straight away, so the
        // new one replaces it rather than adding a second.
        if (CurrentFlight.hasStar()) {
            val starItem = routeList.firstOrNull { it.type == RouteListItem.RouteListItemType.STAR }
            val indexOfStar = routeList.indexOf(starItem)

            routeList.removeAt(indexOfStar)
            notifyItemRemoved(indexOfStar)

        }

        // Smooth scroll to the end of the list
        if (CurrentFlight.approach == null && CurrentFlight.destination?.selectedRunway == null) {

            // With no approach and no destination runway, the STAR goes directly before the
            // destination: for 6 items, index 5.
            val index = (routeList.size - 1)

            recyclerview.smoothScrollToPosition(index)

            recyclerview.addOnScrollListener(StarEmptyScrollCompleteListener(this, index, item))

        } else {
            // Otherwise it goes one slot earlier, ahead of the item just before the destination;
            // for 7 items with an approach at 5, the STAR takes 5 and pushes the approach to 6.
            // The index is fixed now, not when scrolling ends.
            val index = (routeList.size - 2)
            recyclerview.smoothScrollToPosition(routeList.size - 1)

            recyclerview.addOnScrollListener(StarScrollCompleteListener(this, index, item))
        }

    }

    /**
     * Approach runways go just before the destination and others just after the origin, each after
     * a scroll to that end. updateOnServer only decides whether the listener syncs CurrentFlight,
     * and insertItem leaves it at true.
     */
    private fun insertRunway(item: RouteListItem, updateOnServer: Boolean = true) {

        if (item.isApproachRunway) {
            recyclerview.smoothScrollToPosition(routeList.size - 1)
            recyclerview.addOnScrollListener(ApproachRunwayScrollCompleteListener(this, item, updateOnServer))
        } else {
            recyclerview.smoothScrollToPosition(0)
            recyclerview.addOnScrollListener(RunwayScrollCompleteListener(this, item, updateOnServer))
        }

    }

    /**
     * Removes a fix together with an airway on either side of it. The fix must sit strictly inside
     * the list, because position-1 and position+1 are read without bounds checks.
     */
    fun deleteFix(item: RouteListItem) {
        val position = routeList.indexOf(item)
        val positionsToRemove = mutableListOf<Int>()

        if (routeList[position + 1].type == RouteListItem.RouteListItemType.AIRWAY) {
            positionsToRemove.add(position + 1)
        }

        positionsToRemove.add(position)

        if (routeList[position - 1].type == RouteListItem.RouteListItemType.AIRWAY) {
            positionsToRemove.add(position - 1)
        }


        // Indices were collected from high to low (after, fix, before), so each removal leaves the
        // indices still waiting to be removed unshifted.
        positionsToRemove.forEach { index ->
            routeList.removeAt(index)
        }

        // Sorting puts the lowest index first for the range start; the removed slots are
        // contiguous, so airways at 3 and 5 around a fix at 4 give notifyItemRangeRemoved(3, 3).
        positionsToRemove.sort()

        notifyItemRangeRemoved(positionsToRemove.first(), positionsToRemove.size)

        task { CurrentFlight.updateRoutePanelList(this.routeList) }.success {
            info { "yes yes yes" }
        }
    }

    /**
     * Removes only the airway item; the fixes on either side stay where they are.
     */
    fun deleteAirway(item: RouteListItem) {
        val position = routeList.indexOf(item)
        routeList.removeAt(position)
        notifyItemRemoved(position)

        task { CurrentFlight.updateRoutePanelList(this.routeList) }.success {
            info { "yes yes yes" }
        }
    }

    /**
     * Same single-slot removal; the item must be in the list, since indexOf gives -1 otherwise and
     * removeAt(-1) throws.
     */
    fun deleteError(item: RouteListItem) {
        val position = routeList.indexOf(item)
        routeList.removeAt(position)
        notifyItemRemoved(position)

        task { CurrentFlight.updateRoutePanelList(this.routeList) }.success {
            info { "yes yes yes" }
        }
    }

    /**
     * Removes a runway item wherever it sits, whether departure or arrival, touching no
     * neighbouring items.
     */
    fun deleteRunway(item: RouteListItem) {
        val position = routeList.indexOf(item)
        routeList.removeAt(position)
        notifyItemRemoved(position)

        task { CurrentFlight.updateRoutePanelList(this.routeList) }.success {
            info { "yes yes yes" }
        }
    }

    /**
     * Shared by SID, STAR and approach items, each of which fills a single slot.
     */
    fun deleteProcedure(item: RouteListItem) {
        val position = routeList.indexOf(item)
        routeList.removeAt(position)
        notifyItemRemoved(position)

        task { CurrentFlight.updateRoutePanelList(this.routeList) }.success {
            info { "yes yes yes" }
        }
    }

    /**
     * Adds a waypoint item that carries only the given ident, with every other Waypoint field
     * empty, then syncs the list.
     */
    fun insertDummyFixItem(ident: String, index: Int) {

        val item = RouteListItem(RouteListItem.RouteListItemType.WAYPOINT)
        val waypoint = Waypoint(ident, "", false, "", "", "", "", "", "", "")
        waypoint.identifier = ident
        item.waypoint = waypoint

        this.routeList.add(index, item)
        notifyItemInserted(index)

        task { CurrentFlight.updateRoutePanelList(this.routeList) }.success {
            info { "yes yes yes" }
        }
    }

    /**
     * Inserts an airway item without syncing to CurrentFlight; insertFixAt and
     * FixAtScrollCompleteListener call it just before their own update.
     */
    fun insertDummyAirwayItem(ident: String, index: Int) {

        val item = RouteListItem(RouteListItem.RouteListItemType.AIRWAY)
        item.airway = RouteAirway(ident, 0.0, 0.0)

        this.routeList.add(index, item)
        notifyItemInserted(index)
    }

    /**
     * Wraps the fix in a list item of the matching type; a Fix of any other subtype leaves
     * listItem null and nothing changes.
     */
    fun insertFixAt(fix: Fix, index: Int) {
        var listItem: RouteListItem? = null
        if (fix is Waypoint) {
            listItem = RouteListItem(RouteListItem.RouteListItemType.WAYPOINT)
            listItem.waypoint = fix
        } else if (fix is NdbNavaid) {
            listItem = RouteListItem(RouteListItem.RouteListItemType.NDB)
            listItem.ndb = fix
        } else if (fix is VhfNavaid) {
            listItem = RouteListItem(RouteListItem.RouteListItemType.VHF)
            listItem.vhf = fix
        }

        if (listItem != null) {
            // Lists of more than three items are scrolled to index first, and
            // FixAtScrollCompleteListener does the insert later; shorter lists are edited at once.
            if (routeList.size > 3) {
                recyclerview.smoothScrollToPosition(index)
                recyclerview.addOnScrollListener(FixAtScrollCompleteListener(this, index, listItem))
            } else {
                routeList.add(index, listItem)
                notifyItemInserted(index)
                // The airway inserted at the same index pushes the fix to index+1, so the airway
                // ends up in front of it: [ORIG, DCT, DEST] with index 2 becomes [ORIG, DCT, DCT,
                // FIX, DEST].
                insertDummyAirwayItem("DCT", index)

                // Handler() posts on the calling thread's Looper; 200 ms later the list scrolls to
                // index+2, the item just after the new fix.
                Handler().postDelayed({
                    recyclerview.smoothScrollToPosition(index + 2) // Account for the air way
                }, 200)

                task { CurrentFlight.updateRoutePanelList(this.routeList) }.success {
                    info { "sucessfully updated FIX on server" }
                }
            }
        }
    }


    /**
     * Receives the clicks reported by the view holders. Airway clicks pass the whole RouteListItem
     * while airway long clicks pass only the RouteAirway, and runways arrive as a String.
     */
    interface OnItemClickListener {

        fun onAirportClicked(airport: Airport)
        fun onAirportLongClicked(airport: Airport)

        fun onWaypointClicked(waypoint: Waypoint)
        fun onWaypointLongClicked(waypoint: Waypoint)

        fun onNdbClicked(ndb: NdbNavaid)
        fun onNdbLongClicked(ndb: NdbNavaid)

        fun onVhfClicked(vhf: VhfNavaid)
        fun onVhfLongClicked(vhf: VhfNavaid)

        fun onAirwayLongClicked(airway: RouteAirway)
        fun onAirwayClicked(airway: RouteListItem)

        fun onSidClicked(sid: TerminalProcedure)
        fun onSidLongClicked(sid: TerminalProcedure)
        fun onStarClicked(star: TerminalProcedure)
        fun onStarLongClicked(star: TerminalProcedure)
        fun onApproachClicked(approach: TerminalProcedure)
        fun onApproachLongClicked(approach: TerminalProcedure)

        fun onRunwayClicked(runway: String)
        fun onRunwayLongClicked(runway: String)

        fun onRouteListItemClicked(item: RouteListItem, position: Point)
        fun onRouteListItemLongClicked(item: RouteListItem, position: Point)
    }

}

// Runs its action once, as soon as the list has stopped scrolling
private abstract class ScrollCompleteListener : RecyclerView.OnScrollListener() {

    abstract fun onScrollComplete()

    /**
     * Unregisters itself before running the action, so the action fires once even if the list goes
     * idle again later.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.removeOnScrollListener(this)
            onScrollComplete()
        }
    }
}

private class SidScrollCompleteListener(private val adapter: RouteListAdapter, private val item: RouteListItem) : ScrollCompleteListener() {

    override fun onScrollComplete() {
        // The SID follows the origin airport and its departure runway, if any
        val index = if (adapter.routeList.getOrNull(1)?.type == RouteListItem.RouteListItemType.RUNWAY) 2 else 1
        // With [ORIG, RWY, DCT, DEST] the SID lands at 2, after the runway; with [ORIG, DCT, DEST]
        // it lands at 1.
        adapter.routeList.add(index, item)
        adapter.notifyItemInserted(index)
        // The update is fire-and-forget, with no success callback attached.
        task { CurrentFlight.updateRoutePanelList(adapter.routeList) }
    }
}

private class ApproachScrollCompleteListener(private val adapter: RouteListAdapter, private val item: RouteListItem) : ScrollCompleteListener() {

    override fun onScrollComplete() {
        // The approach goes right before the destination airport
        val index = adapter.routeList.size - 1
        // The index is read when scrolling stops, so items added during the scroll are counted.
        adapter.routeList.add(index, item)
        adapter.notifyItemInserted(index)
        task { CurrentFlight.updateRoutePanelList(adapter.routeList) }
    }
}

/**
 * Inserts at the index insertStar fixed before scrolling began: directly before the destination
 * when no approach or destination runway exists.
 */
private class StarEmptyScrollCompleteListener(private val adapter: RouteListAdapter, private val index: Int, private val item: RouteListItem) : ScrollCompleteListener() {

    override fun onScrollComplete() {
        adapter.routeList.add(index, item)
        adapter.notifyItemInserted(index)
        task { CurrentFlight.updateRoutePanelList(adapter.routeList) }
    }
}

/**
 * Acts exactly like StarEmptyScrollCompleteListener; only the index insertStar passes in differs,
 * one slot earlier.
 */
private class StarScrollCompleteListener(private val adapter: RouteListAdapter, private val index: Int, private val item: RouteListItem) : ScrollCompleteListener() {

    override fun onScrollComplete() {
        adapter.routeList.add(index, item)
        adapter.notifyItemInserted(index)
        task { CurrentFlight.updateRoutePanelList(adapter.routeList) }
    }
}

/**
 * With updateOnServer false the arrival runway is inserted locally without telling CurrentFlight.
 */
private class ApproachRunwayScrollCompleteListener(private val adapter: RouteListAdapter, private val item: RouteListItem, private val updateOnServer: Boolean) : ScrollCompleteListener() {

    override fun onScrollComplete() {
        // The arrival runway goes right before the destination airport
        val index = adapter.routeList.size - 1
        adapter.routeList.add(index, item)
        adapter.notifyItemInserted(index)
        if (updateOnServer) {
            task { CurrentFlight.updateRoutePanelList(adapter.routeList) }
        }
    }
}

private class RunwayScrollCompleteListener(private val adapter: RouteListAdapter, private val item: RouteListItem, private val updateOnServer: Boolean) : ScrollCompleteListener() {

    override fun onScrollComplete() {
        // The departure runway goes right after the origin airport
        val index = 1
        adapter.routeList.add(index, item)
        adapter.notifyItemInserted(index)
        if (updateOnServer) {
            task { CurrentFlight.updateRoutePanelList(adapter.routeList) }
        }
    }
}

/**
 * Does what insertFixAt does at once for short lists, minus the delayed follow-up scroll: the new
 * DCT airway takes index and the fix ends up at index+1.
 */
private class FixAtScrollCompleteListener(private val adapter: RouteListAdapter, private val index: Int, private val item: RouteListItem) : ScrollCompleteListener() {

    override fun onScrollComplete() {
        adapter.routeList.add(index, item)
        adapter.notifyItemInserted(index)
        adapter.insertDummyAirwayItem("DCT", index)
        task { CurrentFlight.updateRoutePanelList(adapter.routeList) }
    }
}
