/*
 * Once scrolling stops, adds a STAR item at the given index, with a waypoint for its preselected
 * fix ahead of it when that fix differs from the current right fix. It then saves the list to
 * CurrentFlight on a background task.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem.RouteListItemType
import com.jaltetix.charts.singletons.CurrentFlight
import nl.komponents.kovenant.task
import org.jetbrains.anko.info

class InsertStarScrollListener(private val adapter: RouteListAdapter, private var index: Int, private var item: RouteListItem): RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Removing the listener first keeps the insert to a single run.
            recyclerView.removeOnScrollListener(this)
            adapter.routeList.add(index, item); adapter.notifyItemInserted(index)
            // The fix inserted at the same index shifts the STAR to index + 1.
            if (CurrentFlight.getRightFix()?.identifier != item.star.preSelectedFix) {adapter.routeList.add(index, RouteListItem(RouteListItemType.WAYPOINT).apply {waypoint = Waypoint(item.star.preSelectedFix!!, "", false, "", "", "", "", "", "", "").apply { identifier = item.star.preSelectedFix }}); adapter.notifyItemInserted(index)}
            task { CurrentFlight.updateRoutePanelList(adapter.routeList) } success { adapter.info("updated flight with new STAR") }
        }
    }
}
