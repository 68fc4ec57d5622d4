/*
 * Turns pinboard taps into EventBus events for other screens. Chart taps post at once. A header
 * tap first fetches the airport off the main thread, then posts the chart-list event on the UI
 * thread.
 */
package com.jaltetix.charts.modules.main.fragments.pinboard

import com.jaltetix.charts.events.charts.ShowOverlayChartOnMapEvent
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.modules.main.chartviewer.events.CloseChartViewerEvent
import com.jaltetix.charts.modules.main.chartviewer.events.OpenChartListEvent
import com.jaltetix.charts.network.repos.FmsRepo
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.successUi
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import se.melsarex.charts.AirportBrowser.Events.ShowAirportChartEvent

class PinboardItemClickListener : PinboardAdapter.OnItemClickListener, AnkoLogger {
    override fun onPinboardChartClicked(chart: Chart) {
        EventBus.getDefault().post(ShowAirportChartEvent(chart, true))
    }

    override fun onPinboardHeaderClicked(icao: String) {
        task {
            // A null airport makes the non-null assertion in the UI callback throw, so no event is
            // posted.
            FmsRepo.getAirport(icao)
        } successUi { airport ->
            EventBus.getDefault().post(OpenChartListEvent(airport!!))
        }
    }

    /**
     * The overlay event is posted before the viewer-close event, so subscribers see them in that
     * order.
     */
    override fun onOverlayButtonClicked(chart: Chart) {
        EventBus.getDefault().post(ShowOverlayChartOnMapEvent(chart))
        EventBus.getDefault().post(CloseChartViewerEvent())
    }
}
