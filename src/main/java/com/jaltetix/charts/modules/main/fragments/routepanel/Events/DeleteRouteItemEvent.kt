/*
 * Event carrying the route list item that should be removed.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem

class DeleteRouteItemEvent(val item: RouteListItem)
