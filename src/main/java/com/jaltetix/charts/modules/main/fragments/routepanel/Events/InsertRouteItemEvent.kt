/*
 * Event carrying the route list item that should be inserted.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem

class InsertRouteItemEvent(val item: RouteListItem)
