/*
 * Posts a ShowRouteOnMapEvent with CurrentFlight's display route when tapped.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.view.View

import com.jaltetix.charts.events.route.ShowRouteOnMapEvent
import com.jaltetix.charts.models.route.RouteResponse
import com.jaltetix.charts.singletons.CurrentFlight

import org.greenrobot.eventbus.EventBus

/**
 * When the 'Show Route' button is clicked, post an event
 */
internal object ShowRouteOnMapClickListener : View.OnClickListener
{
    override fun onClick(view: View)
    {
        val route: RouteResponse? = CurrentFlight.routeForDisplay
        // With no route available nothing is posted, so the tap has no effect.
        if (route != null) EventBus.getDefault().post(ShowRouteOnMapEvent(route, true))
    }
}
