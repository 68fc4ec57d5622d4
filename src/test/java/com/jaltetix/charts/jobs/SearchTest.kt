/*
 * Drives the search panel through one text search under Robolectric. Typing "ES" lists results
 * grouped under header rows in a fixed order. A result row then shows its airport on the map and
 * in the info panel, and its charts icon opens that airport's chart list. Two filters are then
 * picked from the filter pop-up. Each pick must rebuild the list from the same results: one
 * narrows it to airports, the other empties it and shows the no-results text.
 */
package com.jaltetix.charts.jobs

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.R
import com.jaltetix.charts.modules.main.chartviewer.fragments.AirportChartListFragment
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirport
import com.jaltetix.charts.modules.main.fragments.supersearch.SearchFilterPopUpFragment
import com.jaltetix.charts.modules.main.fragments.supersearch.SuperSearchAdapter
import com.jaltetix.charts.modules.main.fragments.supersearch.SuperSearchFragment
import com.jaltetix.charts.modules.main.fragments.supersearch.SuperSearchListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(AppTestRunner::class)
class SearchTest {
    @Test
    fun textSearchListsSectionsAndTheFilterRerendersTheStoredAnswer() {
        val main = Host.signIn()
        main.findViewById<View>(R.id.search_button).performClick()
        Host.idleUntil { main.findViewById<View>(R.id.super_search_container_layout).visibility == View.VISIBLE }
        val search = main.supportFragmentManager.fragments.filterIsInstance<SuperSearchFragment>().single()
        search.searchView.setText("ES")
        // Moves the main looper's clock 600 ms on, so work posted with a delay after the text
        // change gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val adapter = search.resultListView.adapter as SuperSearchAdapter
        Host.idleUntil { adapter.itemCount > 0 }
        // Header rows only, in list order; the other rows are results under them.
        fun headers() = adapter.resultList.filter { it.type == SuperSearchListItem.SuperSearchItemType.HEADER }.map { it.header }
        // Only sections with results get a header, in this order.
        assertEquals(listOf("Airports", "Controlled Airspaces", "Restrictive Airspaces", "FIRs / UIRs"), headers())

        // A row shows its object on the map with the info panel; the airport's charts icon opens its chart list.
        Host.idleUntil { search.resultListView.findViewHolderForAdapterPosition(1) != null }
        // Position 0 is the Airports header, so position 1 is the first airport row; the map
        // script below confirms it is ESSA.
        val essa = search.resultListView.findViewHolderForAdapterPosition(1)!!.itemView
        essa.performClick()
        Host.idleUntil { main.supportFragmentManager.findFragmentById(R.id.infoContainer) is InfoFragmentAirport }
        // The map call carries the airport as JSON, so its ICAO code appears as a quoted key and
        // value.
        assertTrue(shadowOf(main.myWebView).lastEvaluatedJavascript.let { it.contains("showAirport(") && it.contains("\"icao_code\":\"ESSA\"") })
        essa.findViewById<View>(R.id.super_search_open_charts_button).performClick()
        Host.idleUntil { main.supportFragmentManager.fragments.any { it is AirportChartListFragment && it.airport?.icaoAirportIdentifier == "ESSA" } }

        fun pickFilter(row: Int) {
            search.view!!.findViewById<View>(R.id.filter_button).performClick()
            Host.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog") is SearchFilterPopUpFragment }
            main.supportFragmentManager.findFragmentByTag("dialog")!!.view!!.findViewById<View>(row).performClick()
            // After a pick only the main looper is idled, so the list must already be rebuilt by
            // work queued there.
            shadowOf(Looper.getMainLooper()).idle()
        }
        pickFilter(R.id.airports_filter_button)
        assertEquals(listOf("Airports"), headers())
        assertEquals("Active filter: Airports", search.view!!.findViewById<TextView>(R.id.filter_text_textview).text.toString())
        pickFilter(R.id.waypoints_filter_button)
        // Zero items means no header rows either.
        assertEquals(0, adapter.itemCount)
        assertEquals("No results.", search.view!!.findViewById<TextView>(R.id.no_match_textview).text.toString())
    }
}
