/*
 * Robolectric tests that play the map page's side of the JavaScript bridge: they call
 * NativeAppBinding's tap, long-press and route segment handlers directly, then check what the
 * activity shows and what it sends back. A panel is whatever fragment fills infoContainer. The
 * shows table ties each panel class to the script the app must send to highlight that object, and
 * awaitPanel and showsAndCloses compare the last recorded call against it. longPress waits for a
 * new geo search dialog and lays out its list at a fixed size so its rows can be read and clicked.
 */
package com.jaltetix.charts.jobs

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.R
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirport
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirway
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirwaySegment
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentControlledAirspace
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentFirUir
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentHoldingPattern
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentNdbNavaid
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentRestrictiveAirspace
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentRouteSegment
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentVhfNavaid
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentWaypoint
import com.jaltetix.charts.modules.main.fragments.maplayer.MapLayerPopUpFragment
import com.jaltetix.charts.modules.main.fragments.supersearch.GeoSearchFragment
import com.jaltetix.charts.modules.main.fragments.supersearch.SuperSearchListItem
import com.google.android.material.tabs.TabLayout
import com.jaltetix.charts.webview.NativeAppBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(shadows = [MapPage::class])
class MapInteractionTest {

    /** The page's script call that shows each kind of panel's object. */
    private val shows = mapOf(
        InfoFragmentAirport::class.java to "showAirport", InfoFragmentWaypoint::class.java to "showWaypoint",
        InfoFragmentNdbNavaid::class.java to "showNavaid", InfoFragmentVhfNavaid::class.java to "showNavaid",
        InfoFragmentAirway::class.java to "showAirway", InfoFragmentAirwaySegment::class.java to "showAirwaySegment",
        InfoFragmentHoldingPattern::class.java to "showHoldingPattern", InfoFragmentRouteSegment::class.java to "showSegment",
        InfoFragmentControlledAirspace::class.java to "showControlledAirspace",
        InfoFragmentRestrictiveAirspace::class.java to "showRestrictiveAirspace",
        InfoFragmentFirUir::class.java to "showFlightInformationRegion")

    /** Signs in and loads the map page, which the app then hands the bridge. */
    private fun signInToTheMap(): MainActivity = Host.signIn().also { page(it).finishLoading(it) }

    /**
     * The cast fails if no AndroidInterface has been added, so this works only after
     * signInToTheMap.
     */
    private fun bridge(main: MainActivity) = page(main).getJavascriptInterface("AndroidInterface") as NativeAppBinding

    private fun panel(main: MainActivity): Fragment? = main.supportFragmentManager.findFragmentById(R.id.infoContainer)

    /** Waits for the info panel of [type] and checks that the map was asked to show its object. */
    private fun <T : Fragment> awaitPanel(main: MainActivity, type: Class<T>): T {
        // Both conditions matter: the fragment can be attached before its view is created.
        Host.idleUntil { type.isInstance(panel(main)) && panel(main)!!.view != null }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.infoContainer).visibility)
        // A class missing from shows gives the prefix "null(", so the check fails for any panel
        // kind not listed.
        assertTrue(page(main).calls().last().startsWith(shows[type] + "("))
        return type.cast(panel(main))!!
    }

    /** Long-presses the map at a point and gives the rows of the geo search pop-up, laid out. */
    private fun longPress(main: MainActivity, latitude: Double, longitude: Double): RecyclerView {
        // The previous dialog is kept so the wait below notices a new instance even when an
        // earlier geo search dialog holds the same tag.
        val before = main.supportFragmentManager.findFragmentByTag("dialog")
        // The handler takes one JSON string carrying the point, the pressed screen position and
        // the view size.
        bridge(main).mapContextClick("""{"clickLat":$latitude,"clickLng":$longitude,"clickX":300,"clickY":200,"viewWidth":1280,"viewHeight":800}""")
        Host.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog").let { it != before && (it as? GeoSearchFragment)?.view != null } }
        val list = main.supportFragmentManager.findFragmentByTag("dialog")!!.view!!.findViewById<RecyclerView>(R.id.geo_search_fragment_list)
        // Measuring to exactly 800 by 4000 pixels gives the list room for the rows these tests
        // expect, so getChildAt reaches all of them without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 4000)
        return list
    }

    /** The panel's close cross, whatever its id. */
    private fun closeButton(view: View): View? = if (view.id != View.NO_ID &&
            Regex("close_button|ok_button").containsMatchIn(view.resources.getResourceEntryName(view.id))) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { closeButton(group.getChildAt(it)) } }

    @Test
    fun aTapShowsTheNearestObjectWithItsPanel() {
        val main = signInToTheMap()
        bridge(main).mapClick(59.6519, 17.9186)
        val airport = awaitPanel(main, InfoFragmentAirport::class.java).requireView()
        // A tap sends the show call with false as its last argument.
        assertTrue(page(main).calls().last().endsWith(",false)"))
        assertTrue("ESSA" in texts(airport))
        val tabs = airport.findViewById<TabLayout>(R.id.tabs)
        // Tab 1 lists the runways, four rows here, and tab 2 the frequencies; the ?: 0 covers the
        // moment before the runway container is inflated.
        tabs.getTabAt(1)!!.select()
        Host.idleUntil { (airport.findViewById<ViewGroup>(R.id.airport_runways_container)?.childCount ?: 0) == 4 }
        assertTrue("RW19R" in texts(airport))
        tabs.getTabAt(2)!!.select()
        Host.idleUntil { "STOCKHOLM TOWER, TWR, 118.500" in texts(airport).joinToString("\n") }
    }

    @Test
    fun aTapOnOpenSeaOrOnTheWorldMapShowsNothing() {
        val main = signInToTheMap()
        // Only scripts sent after this count are compared below.
        val sent = page(main).scripts.size
        bridge(main).mapClick(56.5, 18.5)
        main.switchLayer(MapLayerPopUpFragment.MapLayerType.WORLD)
        try {
            bridge(main).mapClick(59.6519, 17.9186)
            bridge(main).mapContextClick("""{"clickLat":59.6519,"clickLng":17.9186,"clickX":300,"clickY":200,"viewWidth":1280,"viewHeight":800}""")
            Host.idleUntil { true }
            // Neither the sea tap nor the taps on the world map send anything; the one call comes
            // from switchLayer.
            assertEquals(listOf("setMapType(2)"), page(main).calls().drop(sent))
            assertNull(panel(main))
            assertNull(main.supportFragmentManager.findFragmentByTag("dialog"))
        } finally {
            // Restores the high layer even when an assertion fails.
            main.switchLayer(MapLayerPopUpFragment.MapLayerType.HIGH)
        }
    }

    @Test
    fun aLongPressListsWhatIsNearAndARowOpensIt() {
        val main = signInToTheMap()
        val list = longPress(main, 57.6628, 12.2798)
        // These two are read from the raw scripts, which keep the mapService prefix that calls
        // strips: first the old circle is cleared, then a circle is drawn with 5.0 and the pressed
        // point.
        assertEquals(listOf("mapService.clearMapFromSearchCircleOnly()", "showSearchCircle(5.0,57.6628,12.2798)"),
                page(main).scripts.takeLast(2).map { it.first.substringAfter("component.").substringBefore(";") })
        // Headers and rows share one list, each kind's header followed by its objects.
        assertEquals(listOf("Airports", "ESGG GOTEBORG/LANDVETTER", "NDB Navaids", "GL", "Controlled Airspaces", "GOTEBORG TMA",
                "FIRs / UIRs", "ESAA SWEDEN FIR"), texts(list))
        // Child 0 is the Airports header, so child 1 is the ESGG row.
        list.getChildAt(1).performClick()
        awaitPanel(main, InfoFragmentAirport::class.java)
        main.supportFragmentManager.findFragmentByTag("dialog")!!.requireView().findViewById<View>(R.id.geo_search_fragment_closebutton).performClick()
        Host.idleUntil { main.supportFragmentManager.findFragmentByTag("dialog") == null }
        assertEquals("clearMapFromSearchCircleOnly()", page(main).calls().last())
    }

    @Test
    fun everyKindOfObjectShowsItsPanelWhichCloses() {
        val main = signInToTheMap()
        val seen = mutableSetOf<Class<*>>()
        fun showsAndCloses(action: () -> Unit) {
            // The panel from before the action is kept so a new panel of the same class still
            // counts as a change.
            val before = panel(main)
            action()
            Host.idleUntil { panel(main).let { it != before && it?.view != null } }
            val panel = panel(main)!!
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.infoContainer).visibility)
            assertTrue(page(main).calls().last().startsWith(shows[panel.javaClass] + "("))
            // The !! fails the test when a panel has no view whose id name contains close_button
            // or ok_button.
            closeButton(panel.requireView())!!.performClick()
            assertEquals(View.GONE, main.findViewById<View>(R.id.infoContainer).visibility)
            // Closing a panel hides its container and clears the highlighted object from the map.
            assertEquals("clearMapFromMarkersPolygonsAndLines()", page(main).calls().last())
            seen += panel.javaClass
        }
        // Near Goteborg, Tuvno, Nok and the lake range the geo search lists every kind it knows
        for ((latitude, longitude) in listOf(57.6628 to 12.2798, 57.85 to 12.5, 58.9 to 15.9, 58.2 to 14.0)) {
            // Each press replaces the geo search dialog; longPress waits for the new one before
            // rows are read.
            val list = longPress(main, latitude, longitude)
            for (i in 0 until list.childCount) {
                // Header rows open nothing, so only object rows are clicked; the view holder's
                // type tells them apart.
                if (list.getChildViewHolder(list.getChildAt(i)).itemViewType != SuperSearchListItem.SuperSearchItemType.HEADER.value)
                    // The lambda runs at once inside showsAndCloses, so i still names this row.
                    showsAndCloses { list.getChildAt(i).performClick() }
            }
        }
        // A tap on an airway away from its fixes, and the route's segments as the page shows them
        showsAndCloses { bridge(main).mapClick(58.65, 15.15) }
        // The segment arrives as JSON with the airway, its tail and head points, the distance and
        // the bearing.
        showsAndCloses { bridge(main).routeSegmentClicked("""{"airway_ident":"UL100","tail_fix":{"ident":"ARNAX","latitude":59.45,"longitude":17.35,"magnetic_variation":5.0},"head_fix":{"ident":"NOK","latitude":58.9,"longitude":15.9,"magnetic_variation":5.0},"distance":50.2,"bearing":241.0}""") }
        // Set equality checks both ways: every panel class in shows was opened, and none outside
        // it. NDB and VHF navaids share showNavaid but are separate keys, so both must appear.
        assertEquals(shows.keys, seen)
    }
}
