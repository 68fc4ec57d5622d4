/*
 * Inserts a chosen SID into the route panel list once scrolling stops. Any SID already listed is
 * removed, and the new SID goes in near the top with its runway and preselected fix where needed.
 * The edited list is then handed to CurrentFlight on a background task.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem.RouteListItemType
import com.jaltetix.charts.singletons.CurrentFlight
import nl.komponents.kovenant.task
import org.jetbrains.anko.info

class InsertSidScrollListener(val adapter: RouteListAdapter, private var item: RouteListItem): RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Unregistering makes the insert run once, on the first idle state.
            recyclerView.removeOnScrollListener(this)

            // remove any sid thats been added
            if (CurrentFlight.hasSid()) {
                // Only the first SID item is removed, and the adapter is notified at the same
                // index.
                val sid = adapter.routeList.filter { it.type == RouteListItemType.SID }.firstOrNull()
                val idxOfSID = adapter.routeList.indexOf(sid)
                adapter.routeList.removeAt(idxOfSID)
                adapter.notifyItemRemoved(idxOfSID)
            }

            if (CurrentFlight.hasSelectedRunway()) {
                // if the SID has a single runway that differs from the selected one, put that runway at the beginning of the list
                if (item.sid.runways.size == 1 && item.sid.runways.first() != CurrentFlight.selectedRunway) {
                    // remove the old if exist
                    if (CurrentFlight.departure?.selectedRunway != null) {adapter.routeList.removeAt(1); adapter.notifyItemRemoved(1)}
                    // A runway item for the SID's only runway goes in at index 1, replacing the
                    // item there if the departure already had a runway selected.
                    adapter.routeList.add(1, RouteListItem(RouteListItemType.RUNWAY).apply { runway = item.sid.runways.first() }); adapter.notifyItemInserted(1) // just pick the first one
                }
                adapter.info("sid insertion, we get this identifier: ${CurrentFlight.getLeftFix()?.identifier}")
                if (CurrentFlight.getLeftFix()?.identifier != item.sid.preSelectedFix) {
                    adapter.routeList.add(2, RouteListItem(RouteListItemType.WAYPOINT).apply {waypoint = Waypoint(item.sid.preSelectedFix!!, "", false, "", "", "", "", "", "", "").apply { identifier = item.sid.preSelectedFix }}); adapter.notifyItemInserted(2)
                }
                // Inserting the SID at 2 pushes any added fix to 3, giving runway, SID, fix.
                adapter.routeList.add(2, item); adapter.notifyItemInserted(2)
            } else {
                if (CurrentFlight.getLeftFix()?.identifier != item.sid.preSelectedFix) {
                    adapter.routeList.add(1, RouteListItem(RouteListItemType.WAYPOINT).apply {waypoint = Waypoint(item.sid.preSelectedFix!!, "", false, "", "", "", "", "", "", "").apply { identifier = item.sid.preSelectedFix }}); adapter.notifyItemInserted(1)
                }
                // Without a selected runway the same order is built at index 1: the fix goes in
                // first, then the SID ahead of it, then a single-runway SID's runway ahead of
                // both.
                adapter.routeList.add(1, item); adapter.notifyItemInserted(1)
                if (item.sid.runways.size == 1) {
                    adapter.routeList.add(1, RouteListItem(RouteListItemType.RUNWAY).apply { runway = item.sid.runways.first() }); adapter.notifyItemInserted(1)
                }
            }

            // The flight is updated from the final list off the main thread, and only success is
            // logged.
            task { CurrentFlight.updateRoutePanelList(adapter.routeList) } success { adapter.info("updated flight after inserting SID") }
        }
    }
}
