/*
 * Once scrolling settles, places a runway item at position 1 of the route list, replacing the row
 * there when CurrentFlight already has a selected runway. The listener detaches itself so it runs
 * once, and syncs the list through CurrentFlight in a background task only when updateOnServer is
 * set.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.singletons.CurrentFlight
import nl.komponents.kovenant.task
import org.jetbrains.anko.info

class RunwayAtIndexOneScrollListener(val adapter: RouteListAdapter, val item: RouteListItem, val updateOnServer: Boolean)
    : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.removeOnScrollListener(this)

            if(CurrentFlight.selectedRunway != null) {
                // Needs at least two rows, or removeAt(1) throws.
                adapter.routeList.removeAt(1)
                adapter.notifyItemRemoved(1)
            }

            adapter.routeList.add(1, item)
            adapter.notifyItemInserted(1)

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
