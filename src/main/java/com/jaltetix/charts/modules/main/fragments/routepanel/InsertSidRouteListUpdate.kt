/*
 * Wraps CurrentFlight.updateRoutePanelList as a no-argument function that sends the listener's
 * adapter route list and returns the resulting list.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import com.jaltetix.charts.singletons.CurrentFlight

class InsertSidRouteListUpdate(private val listener: InsertSidScrollListener): () -> List<RouteListItem> {

    override fun invoke(): List<RouteListItem> {
        return CurrentFlight.updateRoutePanelList(listener.adapter.routeList)
    }

}
