/*
 * Once scrolling settles, places a runway item just before the route list's last row, and when the
 * departure has a selected runway first removes the current last row. The listener detaches itself
 * so it runs once; the list is synced through CurrentFlight in a background task only when
 * updateOnServer is set.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.singletons.CurrentFlight
import nl.komponents.kovenant.task
import org.jetbrains.anko.info

class RunwayInsertScrollListener(val adapter: RouteListAdapter, val item: RouteListItem, val updateOnServer: Boolean)
    : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.removeOnScrollListener(this)

            val index = adapter.routeList.size - 1
            CurrentFlight.departure?.let {
                if(it.selectedRunway != null) {
                    adapter.routeList.removeAt(index)
                    adapter.notifyItemRemoved(index)
                }
            }

            // Recomputed after the optional removal: five rows with a departure runway drop to
            // four, so the item goes to index 3.
            val insertIndex = adapter.routeList.size - 1
            adapter.routeList.add(insertIndex, item)
            adapter.notifyItemInserted(insertIndex)

            if(updateOnServer) {
                task {
                    CurrentFlight.updateRoutePanelList(adapter.routeList)
                } success {
                    adapter.info("runway inserted and updated")
                }
            }
        }
    }

}
