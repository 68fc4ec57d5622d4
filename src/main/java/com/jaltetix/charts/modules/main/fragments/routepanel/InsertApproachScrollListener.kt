/*
 * Once scrolling settles, puts an approach item just ahead of the route list's last row, first
 * dropping the current approach or approach-runway row if the flight has one. The listener
 * detaches itself so it runs once, then scrolls to the end and syncs the list through
 * CurrentFlight in a background task.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.os.Handler
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.singletons.CurrentFlight
import nl.komponents.kovenant.task
import org.jetbrains.anko.info

class InsertApproachScrollListener(val adapter: RouteListAdapter, val item: RouteListItem)
    : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.removeOnScrollListener(this)

            if(CurrentFlight.hasApproach() || CurrentFlight.destination?.selectedRunway != null) {
                adapter.routeList.firstOrNull {
                    it.type == RouteListItem.RouteListItemType.APPROACH || it.isApproachRunway
                }?.let {
                    val index = adapter.routeList.indexOf(it)

                    adapter.routeList.removeAt(index)
                    adapter.notifyItemRemoved(index)
                }
            }

            // Computed after the removal above: with five rows left, index is 4 and the item lands
            // before the last row; the list must not be empty, since index -1 makes add throw.
            val index = adapter.routeList.size - 1
            adapter.routeList.add((index) , item)
            adapter.notifyItemInserted(index)

            Handler().postDelayed({
                adapter.recyclerview.smoothScrollToPosition(adapter.routeList.size -1)
            }, 200)

            task {
                CurrentFlight.updateRoutePanelList(adapter.routeList)
            } success {
                adapter.info("updated flight after inserting APPROACH")
            }

        }
    }

}
