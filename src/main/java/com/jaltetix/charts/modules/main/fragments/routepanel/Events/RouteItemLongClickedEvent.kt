/*
 * Event carrying a long-clicked route item together with a Point for its position.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

import android.graphics.Point
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem

class RouteItemLongClickedEvent(val item: RouteListItem, val position: Point)
