/*
 * Drives the signed-in main screen through the chart workflows and checks the results. These cover
 * an airport's chart list and its filters, the SID overview on the web map, the chart viewer with
 * its on-disk cache, map overlays and favourites, plus plain checks of the chart-mode filter and
 * the index sort. Each screen test starts from Host.signIn, finds fragments through the support
 * fragment manager and waits with Host.idleUntil, because loads finish off the main thread and
 * post back to the main looper. The map's state is read from the last script evaluated in the
 * activity's WebView. The cache is read through ChartManager's private cacheBox by reflection.
 * RuntimeModel and the ObjectBox cache are process-wide, so some tests clear the cache or restore
 * the theme themselves.
 */
package com.jaltetix.charts.jobs

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jaltetix.charts.App
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.R
import com.jaltetix.charts.helpers.AlphaNumComparator
import com.jaltetix.charts.helpers.ChartsHelper
import com.jaltetix.charts.layouts.RotateLayout
import com.jaltetix.charts.models.chart.Favorite
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.modules.main.chartviewer.ChartViewer
import com.jaltetix.charts.modules.main.chartviewer.adapters.ChartsListAdapter
import com.jaltetix.charts.modules.main.chartviewer.adapters.ChartsListItem
import com.jaltetix.charts.modules.main.chartviewer.chartmanager.ChartManager
import com.jaltetix.charts.modules.main.chartviewer.chartmanager.cache.CacheEntry
import com.jaltetix.charts.modules.main.chartviewer.events.OpenChartListEvent
import com.jaltetix.charts.modules.main.chartviewer.fragments.AirportChartListFragment
import com.jaltetix.charts.modules.main.fragments.favorites.FavoritesPopUpFragment
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirport
import com.jaltetix.charts.modules.main.fragments.overview.OverviewFragment
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.network.repos.FmsRepo
import com.jaltetix.charts.singletons.ChartMode
import com.jaltetix.charts.singletons.MapThemeType
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.webview.NativeAppBinding
import com.squareup.moshi.Moshi
import io.objectbox.Box
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import se.melsarex.charts.Helpers.AlphaNumStringComparator
import java.io.File
import java.util.Date

@RunWith(AppTestRunner::class)
class ChartsTest {

    /**
     * Posts an OpenChartListEvent for the airport, then waits for a resumed
     * AirportChartListFragment whose adapter already holds chart rows. Waiting for the fragment
     * alone could return a list still loading. FmsRepo.getAirport must know the ICAO, or the !!
     * throws.
     */
    private fun openChartList(main: MainActivity, icao: String): AirportChartListFragment {
        EventBus.getDefault().post(OpenChartListEvent(FmsRepo.getAirport(icao)!!))
        var list: AirportChartListFragment? = null
        Host.idleUntil {
            // Only a resumed instance counts, so a list left attached from an earlier open is
            // passed over.
            list = main.supportFragmentManager.fragments.filterIsInstance<AirportChartListFragment>().firstOrNull { it.isResumed }
            list != null && rows(list!!).isNotEmpty()
        }
        return list!!
    }

    private fun adapter(list: AirportChartListFragment) = list.view!!.findViewById<ListView>(R.id.airportChartsList).adapter as ChartsListAdapter

    /**
     * Every adapter position is read and only CHART items are kept, so rows of other item types
     * drop out and the charts come back in list order.
     */
    private fun charts(list: AirportChartListFragment): List<Chart> = adapter(list).let { adapter ->
        (0 until adapter.itemCount).map { adapter.getItem(it)!! }.filter { it.listItemType == ChartsListItem.CHART }.map { it.chart }
    }

    /**
     * A chart without a procedure identifier makes the !! throw; inside idleUntil that surfaces as
     * the test's failure.
     */
    private fun rows(list: AirportChartListFragment) = charts(list).map { it.procedureIdentifier!! }

    /** The row of the chart as the list view shows it. */
    private fun row(list: AirportChartListFragment, procedure: String): View {
        // Finds the first adapter position whose chart has this procedure. getView then builds a
        // fresh row with the real ListView as parent, so clicks on it run the adapter's own
        // listeners without the row being laid out on screen.
        val adapter = adapter(list)
        val position = (0 until adapter.itemCount).first { adapter.getItem(it)!!.chart.procedureIdentifier == procedure }
        return adapter.getView(position, null, list.view!!.findViewById(R.id.airportChartsList))
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Robolectric's shadow records only the most recent evaluateJavascript call, so each check
     * sees just the latest script sent to the map page.
     */
    private fun lastScript(main: MainActivity) = shadowOf(main.myWebView).lastEvaluatedJavascript

    /** The image the chart viewer was given, or null. */
    private fun shownImage(main: MainActivity): String? {
        // SubsamplingScaleImageView keeps the source it was given in a private uri field, read
        // here by reflection; a viewer never given a source yields null.
        val field = SubsamplingScaleImageView::class.java.getDeclaredField("uri").apply { isAccessible = true }
        return (field.get(main.findViewById(R.id.chart_viewer)) as Uri?)?.path
    }

    /** The cache the chart manager keeps its entries in. */
    @Suppress("UNCHECKED_CAST")
    private fun cacheBox() = ChartManager::class.java.getDeclaredField("cacheBox").apply { isAccessible = true }.get(ChartManager) as Box<CacheEntry>

    @Test
    fun chartListShowsTheAirportsStarChartsAndFiltersByTypeAndText() {
        val main = Host.signIn()
        // Chart mode is process-wide, and CAO mode makes an airport with CAO charts drop its
        // standard-only ones.
        RuntimeModel.chartMode = ChartMode.CAO // as the settings' CAO switch leaves it
        val list = openChartList(main, "ESSA")
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.chart_list_container_layout).visibility)
        assertEquals("Stockholm/arlanda", text(list.view!!, R.id.textfield_airport_name))
        // With no filter button pressed, ESSA's list holds the single row ARNA2S.
        assertEquals(listOf("ARNA2S"), rows(list))

        // The airport offers CAO charts and the chart mode is CAO: the standard-only ILS is left out.
        list.view!!.findViewById<View>(R.id.app_filter_button).performClick()
        // The APP filter replaces the rows asynchronously, so the test waits for the exact list
        // instead of asserting at once.
        Host.idleUntil { rows(list) == listOf("ILS RWY 01L CAO") }
        // Setting the search field's text filters the rows. 'zzz' matches no procedure, so the
        // list empties and the empty-state message names the active filter type.
        list.view!!.findViewById<TextView>(R.id.chartFilterSearchView).text = "zzz"
        Host.idleUntil { rows(list).isEmpty() }
        assertEquals("No matching APP found.", text(list.view!!, R.id.airport_list_search_textview))
    }

    @Test
    fun sidOverviewShowsTheRunwaysProceduresOnTheMap() {
        val main = Host.signIn()
        val list = openChartList(main, "ESSA")
        // With the SID filter active, the overview button opens the SID overview, as its title
        // shows.
        list.view!!.findViewById<View>(R.id.sid_filter_button).performClick()
        list.view!!.findViewById<View>(R.id.overview_button).performClick()
        var overview: OverviewFragment? = null
        Host.idleUntil {
            overview = main.supportFragmentManager.fragments.filterIsInstance<OverviewFragment>().firstOrNull { it.isResumed }
            overview != null
        }
        assertEquals("ESSA SID Overview", text(overview!!.view!!, R.id.overview_fragment_window_title))
        val spinner = overview!!.view!!.findViewById<Spinner>(R.id.overview_fragment_runway_spinner)
        // The runway spinner lists four runways in this order; position 1 is RW19R, which the
        // selection below relies on.
        assertEquals(listOf("RW01L", "RW19R", "RW08", "RW26"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // Before any runway selection is handled, the map is asked to show the overview with an
        // empty procedure list.
        assertTrue(lastScript(main).contains("showSidsOverview([], true, true"))

        // Runway 19R keeps the SID with its 19R legs only.
        overview!!.onItemSelected(spinner, null, 1, 1)
        // After onItemSelected is called directly with position 1 (RW19R), the newest script must
        // name ARNA1B and its leg SA191 and must not contain SA261.
        assertTrue(lastScript(main).contains("\"identifier\":\"ARNA1B\""))
        assertTrue(lastScript(main).contains("SA191"))
        assertFalse(lastScript(main).contains("SA261"))

        // Closing hides the overview container and asks the map to clear only its label markers.
        overview!!.view!!.findViewById<View>(R.id.overview_fragment_close_button).performClick()
        Host.idleUntil { main.findViewById<View>(R.id.overview_container).visibility == View.GONE }
        assertTrue(lastScript(main).contains("clearMapFromLabelMarkersOnly"))
    }

    /** Waits until the viewer has drawn its chart and stands over the chart list on screen. */
    private fun awaitChartShownOverList(main: MainActivity) {
        // The container of the viewer must be a direct sibling of the list for the order check
        // below; indexOf gives -1 otherwise, and the check fails.
        val viewer = main.findViewById<ChartViewer>(R.id.chart_viewer)
        val list = main.findViewById<View>(R.id.chart_list_container_layout)
        // The viewer decodes its image as the screen draws it.
        Host.idleUntil { Host.draw(main); viewer.isImageLoaded }
        // The order the screen draws the panels in, and hands them touches in, bottom first.
        val panels = (list.parent as ViewGroup).buildTouchDispatchChildList()!!.toList()
        // Both views must be shown, and the viewer's container must come after the list in the
        // dispatch order, so it is drawn over the list and gets touches before it.
        assertTrue(viewer.isShown && list.isShown)
        assertTrue(panels.indexOf(main.findViewById(R.id.chart_view_and_other_container)) > panels.indexOf(list))
    }

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as the screen draws it
    fun chartViewerShowsTappedChartsOverTheListAndKeepsThemInTheCache() {
        val main = Host.signIn()
        // The ObjectBox cache outlives tests in this JVM, so earlier entries are removed before
        // single() is used below.
        cacheBox().removeAll()
        val list = openChartList(main, "ESSA")
        // Clicking the row built by getView runs the adapter's click handling, which fills the
        // cache and opens the viewer.
        row(list, "ARNA2S").performClick()
        awaitChartShownOverList(main)
        // The viewer decoded the downloaded 600×800 placeholder PNG.
        assertEquals(600, main.findViewById<ChartViewer>(R.id.chart_viewer).sWidth)
        // One chart gives exactly one entry, recording its file name and revision.
        val entry = cacheBox().all.single()
        assertEquals("ESSA_10-2" to "2024-01-12", entry.filename to entry.revision)
        // The viewer shows whichever of the day or night files matches the current map theme.
        assertEquals(if (RuntimeModel.mapTheme == MapThemeType.DAY) entry.urlDay else entry.urlNight, shownImage(main))
        // Both theme files are on disk, not only the one shown.
        assertTrue(File(entry.urlDay!!).exists() && File(entry.urlNight!!).exists())

        main.findViewById<View>(R.id.chart_viewer_rotate_left_button).performClick()
        // One rotate-left tap sets the map holder's RotateLayout angle to 90.
        assertEquals(90, (main.findViewById<View>(R.id.map_view_holder).layoutParams as RotateLayout.LayoutParams).angle)
        main.findViewById<View>(R.id.chart_viewer_close_button).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.chart_viewer_container_layout).visibility)
        assertTrue(list.view!!.isShown)

        // A second chart of the airport is shown too, and both stay in the cache.
        list.view!!.findViewById<View>(R.id.sid_filter_button).performClick()
        // With the SID filter, ARNA1B is the only row.
        Host.idleUntil { rows(list) == listOf("ARNA1B") }
        row(list, "ARNA1B").performClick()
        awaitChartShownOverList(main)
        // Each chart keeps its own entry, keyed by filename, so opening the second does not
        // replace the first.
        assertEquals(setOf("ESSA_10-2", "ESSA_10-3"), cacheBox().all.map { it.filename }.toSet())
        // This directory listing is compared after the reopen below.
        val files = App.instance.getChartCacheDir().list()!!.toSet()

        // A second open is served from the cache: no new files.
        main.findViewById<View>(R.id.chart_viewer_close_button).performClick()
        row(list, "ARNA1B").performClick()
        Host.idleUntil { main.findViewById<View>(R.id.chart_viewer_container_layout).visibility == View.VISIBLE }
        assertEquals(files, App.instance.getChartCacheDir().list()!!.toSet())
        // The rotation set on the first chart is not carried over: a chart opened again starts at
        // angle 0.
        assertEquals(0, (main.findViewById<View>(R.id.map_view_holder).layoutParams as RotateLayout.LayoutParams).angle)

        // The viewer's chart-list button opens the airport's list anew.
        main.findViewById<View>(R.id.chart_viewer_chart_list_button).performClick()
        // The identity check against list tells a fresh AirportChartListFragment from the one
        // opened at the start.
        Host.idleUntil { main.supportFragmentManager.fragments.any { it is AirportChartListFragment && it !== list && it.isResumed } }
    }

    @Test
    fun aChartTheServerHasNoFileForLeavesTheViewerEmpty() {
        val main = Host.signIn()
        // A real ESGG chart is altered in memory so that it names a file the server does not have.
        val chart = ChartsRepo.getChartsForAirportIcao("ESGG")!!.first { it.indexNumber == "10-9" }
        chart.fileName = "ESGG_10-9X"
        chart.chartFileDay = "ESGG_10-9X_D.png"
        (shadowOf(main.myWebView).getJavascriptInterface("AndroidInterface") as NativeAppBinding).windowedModeClicked(Moshi.Builder().build().adapter(Chart::class.java).toJson(chart))
        // The binding call above hands the chart over as JSON, the way the map page does. The
        // viewer container still opens although no file can be fetched.
        Host.idleUntil { main.findViewById<View>(R.id.chart_viewer_container_layout).visibility == View.VISIBLE }
        // No image reaches the viewer, and ChartManager.isBusy is false again after the failed
        // fetch.
        assertNull(shownImage(main))
        assertFalse(ChartManager.isBusy)
    }

    @Test
    fun overlayIconSendsAFreshlySignedPngAndTheThemeSwitchResignsIt() {
        val main = Host.signIn()
        val list = openChartList(main, "ESSA")
        val theme = RuntimeModel.mapTheme
        // The overlay button inside the row is clicked, not the row itself.
        row(list, "ARNA2S").findViewById<View>(R.id.chart_view_show_chart_overlay_button).performClick()
        // suffix[0] is the file of the current theme and suffix[1] the other theme's, since _D
        // names the day file and _N the night file.
        val suffix = if (theme == MapThemeType.DAY) listOf("_D", "_N") else listOf("_N", "_D")
        Host.idleUntil { lastScript(main).orEmpty().contains("addChartOverlayImg") }
        // The overlay URL is a signed file URL with an expires query, for the current theme's
        // image.
        assertTrue(lastScript(main).contains("/files/ESSA/ESSA_10-2${suffix[0]}.png?expires="))

        // Switching the theme makes the app ask the page for the overlaid chart with
        // getChartOverlayImage and wait for its reply.
        main.findViewById<View>(R.id.theme_change_button).performClick()
        Host.idleUntil { lastScript(main).contains("getChartOverlayImage") }
        // The page answers with the overlaid chart as a JSON string.
        val chartJson = Moshi.Builder().build().adapter(Chart::class.java).toJson(charts(list).single())
        // evaluateJavascript hands its callback a JSON-encoded value, so the chart JSON is encoded
        // again as a JSON string before the callback is invoked by hand.
        shadowOf(main.myWebView).lastEvaluatedJavascriptCallback.onReceiveValue(Moshi.Builder().build().adapter(String::class.java).toJson(chartJson))
        Host.idleUntil { lastScript(main).contains("addChartOverlayImg") }
        // The re-signed URL points at the other theme's file.
        assertTrue(lastScript(main).contains("/files/ESSA/ESSA_10-2${suffix[1]}.png?expires="))
        main.findViewById<View>(R.id.theme_change_button).performClick() // the theme is process-wide: put it back
        Host.idleUntil { RuntimeModel.mapTheme == theme }
    }

    @Test
    fun favouriteStarAddsAndDeletesTheAirportOnTheServer() {
        val main = Host.signIn()
        val list = openChartList(main, "ESSA")
        val star = list.view!!.findViewById<View>(R.id.favorites_button)
        Host.idleUntil { star.visibility == View.VISIBLE }
        // isFavorite changes at once on each click, while the server call finishes later. So after
        // each click the server's favourites are polled for ESSA.
        assertFalse(list.isFavorite)
        star.performClick()
        assertTrue(list.isFavorite)
        Host.idleUntil { ChartsRepo.getFavorites()!!.any { it.icao == "ESSA" } }
        star.performClick()
        assertFalse(list.isFavorite)
        Host.idleUntil { ChartsRepo.getFavorites()!!.none { it.icao == "ESSA" } }
    }

    @Test
    fun favouritesPopUpListsTheFavouritesAndOpensTheAirport() {
        val main = Host.signIn()
        // The favourite is put on the server directly, before the pop-up loads its list, and is
        // deleted again at the end of the test.
        ChartsRepo.setFavorite(Favorite("ESGG"))
        main.findViewById<View>(R.id.favorites_button).performClick()
        var popup: FavoritesPopUpFragment? = null
        Host.idleUntil {
            // The pop-up is found under the 'dialog' tag, and is only usable once its view exists.
            popup = main.supportFragmentManager.findFragmentByTag("dialog") as? FavoritesPopUpFragment
            popup?.view != null
        }
        val rows = popup!!.view!!.findViewById<RecyclerView>(R.id.geo_search_fragment_list)
        // Rows get view holders only after layout, so position 0 is awaited before it is read.
        Host.idleUntil { rows.findViewHolderForAdapterPosition(0) != null }
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        // The expected text ends with a space, exactly as the row builds it.
        assertEquals("(ESGG/GOT) GOTEBORG/LANDVETTER/Goteborg, Sweden (SE) ", text(row, R.id.favorites_name_textview))
        // Tapping the row shows the airport's info fragment and sends showAirport to the map.
        row.performClick()
        Host.idleUntil { main.supportFragmentManager.findFragmentById(R.id.infoContainer) is InfoFragmentAirport }
        assertTrue(lastScript(main).contains("showAirport("))
        // The row's own charts button opens the chart list for ESGG.
        row.findViewById<View>(R.id.favorites_open_charts_button).performClick()
        Host.idleUntil { main.supportFragmentManager.fragments.any { it is AirportChartListFragment && it.airport?.icaoAirportIdentifier == "ESGG" } }
        ChartsRepo.deleteFavorite("ESGG")
    }

    @Test
    fun chartModeKeepsTheChartsOfItsVisibility() {
        val charts = (1..3).map { Chart(fileName = "C$it", visibility = it) }
        // Each case lists the file names ChartsHelper.filterChartsOnMode keeps, in input order.
        fun kept(mode: ChartMode, hasCao: Boolean) = ChartsHelper.filterChartsOnMode(charts, mode, hasCao).map { it.fileName }
        assertEquals(listOf("C1", "C3"), kept(ChartMode.STANDARD, true))
        assertEquals(listOf("C2", "C3"), kept(ChartMode.CAO, true))
        // Without CAO charts at the airport, CAO mode keeps the same charts as STANDARD, so hasCao
        // decides which rule applies.
        assertEquals(listOf("C1", "C3"), kept(ChartMode.CAO, false))
    }

    @Test
    fun chartsSortByTheNumbersInTheirIndex() {
        // Runs of digits compare by numeric value, so 9-1 precedes 10-2 and 10-10 follows 10-9.
        // 10-09 sorts after 10-9A.
        val sorted = listOf("10-10", "10-9A", "10-2", "10-9", "9-1", "10-09").sortedWith(AlphaNumStringComparator())
        assertEquals(listOf("9-1", "10-2", "10-9", "10-9A", "10-09", "10-10"), sorted)
        val charts = listOf("11-1A", null, "11-1", "10-3").map { Chart(indexNumber = it) }
        // A chart with a null index sorts last.
        assertEquals(listOf("10-3", "11-1", "11-1A", null), charts.sortedWith(AlphaNumComparator()).map { it.indexNumber })
    }

    @Test
    fun cacheDownloadsANewRevisionAndDropsTheOldestEntriesWhenFull() {
        Host.signIn()
        val box = cacheBox()
        box.removeAll()
        val chart = ChartsRepo.getChartsForAirportIcao("ESGG")!!.first { it.indexNumber == "11-1" }
        // Asking twice for an unchanged revision gives the same day path, so the second call is
        // answered from the cache.
        val first = ChartManager.getFileUriForChart(chart)!!
        assertEquals(first.day, ChartManager.getFileUriForChart(chart)!!.day)
        // A new revision date forces a new download. The entry is replaced rather than added, and
        // the old day file is deleted.
        chart.revisionDate = "2024-02-22"
        val second = ChartManager.getFileUriForChart(chart)!!
        assertNotEquals(first.day, second.day)
        assertEquals("2024-02-22", box.all.single().revision)
        assertFalse(File(first.day).exists())

        // With 100 entries the 20 least recently used go, files and all.
        val old = File(App.instance.getChartCacheDir(), "old.png").apply { writeText("x") }
        // 99 entries with lastAccess 1 s to 99 s after the epoch, all pointing at one scratch
        // file; F1 is the least recently used.
        box.put((1..99).map { CacheEntry(filename = "F$it", urlDay = old.path, urlNight = old.path, revision = "r", lastAccess = Date(it * 1000L)) })
        // Together with the 11-1 entry the box holds 100. Fetching chart 12-1 triggers eviction,
        // and the count ends at 81, one more than 100 minus 20.
        ChartManager.getFileUriForChart(ChartsRepo.getChartsForAirportIcao("ESGG")!!.first { it.indexNumber == "12-1" })
        assertEquals(81, box.count())
        // The entries dropped are F1 to F20, those with the oldest lastAccess values.
        assertTrue(box.all.none { it.filename in (1..20).map { n -> "F$n" } })
        // Evicting them deletes old.png, even though F21 to F99 still name it.
        assertFalse(old.exists())
    }
}
