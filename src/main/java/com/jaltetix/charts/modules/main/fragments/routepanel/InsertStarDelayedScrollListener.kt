/*
 * Once scrolling stops, inserts a STAR item at the given index, preceded by a waypoint for its
 * preselected fix when that differs from the current right fix. It then scrolls toward the end of
 * the list and saves the list to CurrentFlight in the background.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.os.Handler
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem.RouteListItemType
import com.jaltetix.charts.singletons.CurrentFlight
import nl.komponents.kovenant.task
import org.jetbrains.anko.info

class InsertStarDelayedScrollListener(private val adapter: RouteListAdapter, private var index: Int, private var item: RouteListItem): RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.removeOnScrollListener(this)

            adapter.routeList.add(index, item); adapter.notifyItemInserted(index)
            // Inserting the fix at the same index pushes the STAR down one, so the fix comes
            // first: with index 5, the fix is at 5 and the STAR at 6.
            if (CurrentFlight.getRightFix()?.identifier != item.star.preSelectedFix) {adapter.routeList.add(index, RouteListItem(RouteListItemType.WAYPOINT).apply {waypoint = Waypoint(item.star.preSelectedFix!!, "", false, "", "", "", "", "", "", "").apply { identifier = item.star.preSelectedFix }}); adapter.notifyItemInserted(index)}

            /**
             * Scroll down to the bottom of the list after a 200 ms delay
             */
            Handler().postDelayed({
                adapter.recyclerview.smoothScrollToPosition(adapter.routeList.size)
            }, 200)

            task { CurrentFlight.updateRoutePanelList(adapter.routeList) } success { adapter.info("updated flight with new STAR") }
        }
    }
}
