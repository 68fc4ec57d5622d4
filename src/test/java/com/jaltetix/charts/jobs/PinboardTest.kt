/*
 * Tests the open flight's pinboard in two ways. The first drives MainActivity in a wide landscape
 * layout: it opens a stored flight from the open-flights dialog, then pins or unpins charts from
 * the map bridge, the airport chart list and the chart viewer. After each step it reads back the
 * chart ids ChartsRepo saved for the flight. The second builds a Pinboard directly and checks its
 * listing order and the form PinboardFragment saves.
 */
package com.jaltetix.charts.jobs

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.R
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.charts.ChartType
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.models.flights.Pinboard
import com.jaltetix.charts.modules.main.chartviewer.adapters.ChartsListAdapter
import com.jaltetix.charts.modules.main.fragments.flights.OpenFlightsFragment
import com.jaltetix.charts.modules.main.fragments.pinboard.PinboardFragment
import com.jaltetix.charts.modules.main.fragments.pinboard.PinboardListItem
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.webview.NativeAppBinding
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Job J43: the open flight's pinboard, and the rules of models/flights/Pinboard. */
@RunWith(AppTestRunner::class)
class PinboardTest {
    /**
     * Returns the view itself after measuring and laying it out at 1000 by 2000 pixels, so
     * RecyclerView and ListView create rows that getChildAt can reach.
     */
    private fun <T : ViewGroup> laidOut(view: T) = view.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
    }

    /**
     * Runs on a 960 by 600 dp landscape screen, so the layout resources for that size are used.
     */
    @Test @Config(qualifiers = "w960dp-h600dp-land")
    fun chartsPinnedFromTheMapListAndViewerAreShownAndSaved() {
        val main = Host.signIn()
        // Before a flight is loaded no pinboard bar shows.
        Host.settle()
        // getGlobalVisibleRect returns false when no part of the view is on screen.
        assertFalse(main.findViewById<View>(R.id.pinboard_recycler_view).getGlobalVisibleRect(Rect()))
        val flight = ChartsRepo.postFlight(Flight(null, null, "ESSA", "ESGG", listOf("ESMS"), "ESSA ARNAX UL100 GELMA ESGG", "Pinboard flight", 2401, null, null, 1))!!
        fun saved() = ChartsRepo.getPinboardForFlight(flight.id!!)!!.airports.flatMap { it.chartIds }

        // The flight is opened from the open-flights dialog, which loads its pinboard.
        val before = CurrentFlight.pinboard
        main.findViewById<View>(R.id.open_flights_button).performClick()
        Host.idleUntil { (main.supportFragmentManager.findFragmentByTag("dialog") as? OpenFlightsFragment)?.flightList != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("dialog") as OpenFlightsFragment
        // Finds the row of the flight posted above among all stored flights.
        val row = dialog.flightList!!.indexOfFirst { it.id == flight.id }
        // Scrolling brings that row into the laid-out range so it gets a view holder.
        val flights = laidOut(dialog.requireView().findViewById<RecyclerView>(R.id.chartRoutesList)).apply { scrollToPosition(row) }
        Host.idleUntil { flights.findViewHolderForAdapterPosition(row) != null }
        flights.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.content).performClick()
        // !== compares identity, so a newly loaded pinboard counts even if it equals the old one.
        Host.idleUntil { CurrentFlight.pinboard !== before && CurrentFlight.flight.id == flight.id }
        val pinboard = main.findViewById<RecyclerView>(R.id.pinboard_recycler_view)
        fun margin() = (main.findViewById<View>(R.id.pinboard_container).layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
        // An empty pinboard has no items and its container's bottom margin is -60; after the first
        // pin the margin is 0.
        assertEquals(listOf(0, -60), listOf(pinboard.adapter!!.itemCount, margin()))

        // The map's chart overlay pins a chart through the bridge.
        val bridge = shadowOf(main.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("AndroidInterface") as NativeAppBinding
        val chart = ChartsRepo.getChartsForAirportIcao("ESGG")!!.first { it.fileName == "ESGG_11-1" }
        // The bridge takes the chart as JSON, here written by a plain Moshi adapter.
        bridge.addChartToPinboard(Moshi.Builder().build().adapter(Chart::class.java).toJson(chart))
        Host.idleUntil { saved() == listOf("ESGG_11-1") }
        // Two items: the ESGG header and the pinned chart.
        assertEquals(listOf(2, 0), listOf(pinboard.adapter!!.itemCount, margin()))

        // The airport's header opens its chart list, which opens on the arrivals; the first one's
        // pin icon pins it, and it is placed before the approach.
        laidOut(pinboard).getChildAt(0).performClick()
        Host.idleUntil { main.findViewById<ListView>(R.id.airportChartsList)?.adapter?.isEmpty == false }
        val list = laidOut(main.findViewById<ListView>(R.id.airportChartsList))
        (list.getChildAt(0).tag as ChartsListAdapter.ChartViewHolder).addToPinBoardButton.performClick()
        // The new chart lands ahead of ESGG_11-1, as the arrival sorts before the approach.
        Host.idleUntil { saved() == listOf("ESGG_10-2", "ESGG_11-1") }

        // A pinned chart opens in the viewer, whose pin button unpins it.
        laidOut(pinboard).getChildAt(2).performClick()
        // The click above opens child 2, ESGG_11-1, which sits after the header and ESGG_10-2; the
        // wait ends when the viewer is visible.
        Host.idleUntil { main.findViewById<View>(R.id.chart_viewer_container_layout).visibility == View.VISIBLE }
        // The viewer fills the space under the top bar.
        Host.settle()
        fun shown(id: Int) = Rect().also { main.findViewById<View>(id).getGlobalVisibleRect(it) }
        // Equal visible rectangles mean the viewer covers exactly the area of its container.
        assertEquals(shown(R.id.chart_view_and_other_container), shown(R.id.chart_viewer_container_layout))
        main.findViewById<View>(R.id.chart_viewer_pin_button).performClick()
        Host.idleUntil { saved() == listOf("ESGG_10-2") }
        assertEquals(2, pinboard.adapter!!.itemCount)
    }

    @Test
    fun onlyTheFlightsAirportsAreShownAndSavedEachSortedByTypeThenIndex() {
        fun chart(icao: String, index: String, section: String) =
            Chart(fileName = "${icao}_$index", icaoAirportIdentifier = icao, indexNumber = index, procedureIdentifier = "P$index", chartType = ChartType(section = section))
        // ESSA is the origin but gets no chart, and EKCH has no role on this flight, so its chart
        // is dropped.
        val pinboard = Pinboard().apply { originIcao = "ESSA"; destinationIcao = "ESGG"; alternateIcaos.add("ESMS") }
        listOf(chart("ESGG", "10-3", "DEP"), chart("ESGG", "11-1", "APP"), chart("EKCH", "11-1", "APP"), chart("ESMS", "10-2", "ARR"),
            chart("ESGG", "10-10", "ARR"), chart("ESGG", "10-9", "APT"), chart("ESGG", "10-2", "ARR"), chart("ESGG", "10-1", "REF")).forEach(pinboard::add)
        // Removal matches the file name, not the instance.
        pinboard.remove(chart("ESGG", "10-3", "DEP"))

        // Worked order for ESGG: REF 10-1, then ARR 10-2 and 10-10, then APP 11-1, then APT 10-9.
        // Sections go in that order and indexes compare by number, so 10-2 comes before 10-10.
        // ESSA has no charts and gets no header in the list.
        assertEquals(listOf("ESGG", "ESGG_10-1", "ESGG_10-2", "ESGG_10-10", "ESGG_11-1", "ESGG_10-9", "ESMS", "ESMS_10-2"),
            pinboard.listItems.map { if (it.type == PinboardListItem.ItemType.HEADER) it.icao else it.chart.fileName })
        // The saved form keeps all three roles, ESSA with an empty list, and each airport's charts
        // in the listing order.
        assertEquals(listOf("ESSA Origin []", "ESGG Destination [ESGG_10-1, ESGG_10-2, ESGG_10-10, ESGG_11-1, ESGG_10-9]", "ESMS Alternate [ESMS_10-2]"),
            PinboardFragment().generatePinboardToSave(pinboard).airports.map { "${it.icao} ${it.role} ${it.chartIds}" })
    }
}
