package com.jaltetix.charts.modules.main.fragments.routepanel

import android.view.View

import com.jaltetix.charts.modules.main.chartviewer.events.OpenChartListEvent
import com.jaltetix.charts.singletons.CurrentFlight

import org.greenrobot.eventbus.EventBus

/**
 * When the departure airport is clicked, post an event to open its chart list
 */
internal object OpenDepartureChartListClickListener : View.OnClickListener
{
    // A stateless singleton. It reads the departure airport when clicked.
    override fun onClick(v: View)
    {
        // Throws if no departure airport is set. The fragment attaches this listener only after a
        // route has loaded.
        EventBus.getDefault().post(OpenChartListEvent(CurrentFlight.departure!!))
    }
}
