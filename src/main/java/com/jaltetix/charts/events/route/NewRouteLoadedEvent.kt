package com.jaltetix.charts.events.route

import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem

/**
 * A validated route: its route panel items and the errors the validation gave (empty when none).
 */
class NewRouteLoadedEvent(
        val routeList: MutableList<RouteListItem>,
        val errors: List<String>,
        val isNewFlight: Boolean)
