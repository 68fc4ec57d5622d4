/*
 * Runs the app's main screen: an activity that owns a WebView map page and the overlay containers
 * around it for info panels, procedure overviews, search, chart lists, the chart viewer and the
 * pinboard. Most work starts from EventBus events delivered on the main thread. The handlers turn
 * models into JSON with Moshi, send them to the page through evaluateJavascript, and put the
 * matching detail fragment in infoContainer. Flight and map state live in the CurrentFlight and
 * RuntimeModel singletons, which the filter builders read to build the departure, arrival,
 * approach and runway lists shown by FilterPopUpFragment. Every pop-up uses the one "dialog" tag,
 * so opening a pop-up replaces the one already shown. onCreate binds the views and registers with
 * the bus before it fetches airports and the cycle; if a fetch fails, the user is sent to login
 * and setup stops.
 */
package com.jaltetix.charts.modules.main

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.irozon.sneaker.Sneaker
import com.jaltetix.charts.R
import com.jaltetix.charts.events.AirwayInteractionEvent
import com.jaltetix.charts.events.FixInteractionEvent
import com.jaltetix.charts.events.FmsAirportInteractionEvent
import com.jaltetix.charts.events.MapEvent
import com.jaltetix.charts.events.NewZoomLevelEvent
import com.jaltetix.charts.events.charts.ShowOverlayChartOnMapEvent
import com.jaltetix.charts.events.map.AirwaySegmentInteractionEvent
import com.jaltetix.charts.events.map.ControlledAirspaceInteractionEvent
import com.jaltetix.charts.events.map.FirInteractionEvent
import com.jaltetix.charts.events.map.HoldingPatternInteractionEvent
import com.jaltetix.charts.events.map.MapLongClickEvent
import com.jaltetix.charts.events.map.MapThemeChangedEvent
import com.jaltetix.charts.events.map.NdbNavaidInteractionEvent
import com.jaltetix.charts.events.map.OverviewClosedEvent
import com.jaltetix.charts.events.map.OverviewType
import com.jaltetix.charts.events.map.ProcedureClickedEvent
import com.jaltetix.charts.events.map.ShowOverviewEvent
import com.jaltetix.charts.events.map.VhfNavaidInteractionEvent
import com.jaltetix.charts.events.route.AddFixToRouteEvent
import com.jaltetix.charts.events.route.ApproachesButtonClickedEvent
import com.jaltetix.charts.events.route.ArrivalsButtonClickedEvent
import com.jaltetix.charts.events.route.CreateNewFlightEvent
import com.jaltetix.charts.events.route.DeparturesButtonClickedEvent
import com.jaltetix.charts.events.route.EditCurrentFlightEvent
import com.jaltetix.charts.events.route.FlightWasLoadedEvent
import com.jaltetix.charts.events.route.FlightWasOpenedEvent
import com.jaltetix.charts.events.route.NewRouteLoadedEvent
import com.jaltetix.charts.events.route.RouteFailedEvent
import com.jaltetix.charts.events.map.RouteSegmentInteractionEvent
import com.jaltetix.charts.events.route.RunwaysButtonClickedEvent
import com.jaltetix.charts.events.route.ShowEmptyRouteEvent
import com.jaltetix.charts.events.route.ShowRouteOnMapEvent
import com.jaltetix.charts.events.route.ShowSimBriefEvent
import com.jaltetix.charts.events.route.ShowTypeTextDialogFragment
import com.jaltetix.charts.events.route.UnloadFlightEvent
import com.jaltetix.charts.events.traffic.TrafficEvent
import com.jaltetix.charts.events.traffic.TrafficStoppedEvent
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.models.chart.Favorite
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.charts.ChartAirport
import com.jaltetix.charts.models.charts.Subscription
import com.jaltetix.charts.models.flights.Pinboard
import com.jaltetix.charts.models.misc.LatLng
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Airway
import com.jaltetix.charts.models.navdata.AirwaySegment
import com.jaltetix.charts.models.navdata.ControlledAirspace
import com.jaltetix.charts.models.navdata.Fix
import com.jaltetix.charts.models.navdata.FlightInformationRegion
import com.jaltetix.charts.models.navdata.HoldingPattern
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.RestrictiveAirspace
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.navdata.TerminalProcedureType
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.models.route.RouteResponse
import com.jaltetix.charts.models.route.RouteSegment
import com.jaltetix.charts.models.traffic.Traffic
import com.jaltetix.charts.modules.login.LoginActivity
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasAddedToPinboardEvent
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasRemovedFromPinboardEvent
import com.jaltetix.charts.modules.main.chartviewer.events.CloseChartViewerEvent
import com.jaltetix.charts.modules.main.chartviewer.events.OpenChartListEvent
import com.jaltetix.charts.modules.main.chartviewer.fragments.AirportChartListFragment
import com.jaltetix.charts.modules.main.chartviewer.fragments.ChartViewerFragment
import com.jaltetix.charts.modules.main.fragments.favorites.FavoritesPopUpFragment
import com.jaltetix.charts.modules.main.fragments.filtering.FilterPopUpFragment
import com.jaltetix.charts.modules.main.fragments.filtering.ProcedureFilterItem
import com.jaltetix.charts.modules.main.fragments.filtering.ProcedureFilterItem.ProcedureFilterItemType
import com.jaltetix.charts.modules.main.fragments.flights.EditFlightFragment
import com.jaltetix.charts.modules.main.fragments.flights.NewFlightPopUpFragment
import com.jaltetix.charts.modules.main.fragments.flights.NewFlightStartPopUpFragment
import com.jaltetix.charts.modules.main.fragments.flights.OpenFlightsFragment
import com.jaltetix.charts.modules.main.fragments.flights.ShowFlightMakerEvent
import com.jaltetix.charts.modules.main.fragments.infofragments.HideInfoFragmentEvent
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirport
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirway
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirwaySegment
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentApproach
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentControlledAirspace
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentFirUir
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentHoldingPattern
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentNdbNavaid
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentRestrictiveAirspace
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentRouteSegment
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentSid
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentStar
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentVhfNavaid
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentWaypoint
import com.jaltetix.charts.modules.main.fragments.infofragments.ProcedureInfoFragment
import com.jaltetix.charts.modules.main.fragments.insertfix.AddFixToRoutePopUpFragment
import com.jaltetix.charts.modules.main.fragments.loader.LoaderFragment
import com.jaltetix.charts.modules.main.fragments.maplayer.MapLayerPopUpFragment
import com.jaltetix.charts.modules.main.fragments.maplayer.MapLayerPopUpFragment.MapLayerType
import com.jaltetix.charts.modules.main.fragments.overview.OverviewFragment
import com.jaltetix.charts.modules.main.fragments.pinboard.PinboardFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.ClearRouteFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.AddFixToRouteWithIndexEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.InsertFixEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.RouteItemLongClickedEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowApproachOnMapEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowSidOnMapEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowStarOnMapEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.InsertFixPopUpFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteItemPopUpFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem
import com.jaltetix.charts.modules.main.fragments.routepanel.RoutePanelFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.TypeRoutePopUpFragment
import com.jaltetix.charts.modules.main.fragments.settings.SettingsPopUpFragment
import com.jaltetix.charts.modules.main.fragments.simbrief.SimbriefPopUpFragment
import com.jaltetix.charts.modules.main.fragments.supersearch.ChartFilterType
import com.jaltetix.charts.modules.main.fragments.supersearch.GeoSearchFragment
import com.jaltetix.charts.modules.main.fragments.supersearch.SearchFilterPopUpFragment
import com.jaltetix.charts.modules.main.fragments.supersearch.SuperSearchFragment
import com.jaltetix.charts.network.adapters.RouteItemTypeAdapter
import com.jaltetix.charts.network.interceptors.OIDCErrorEvent
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.network.repos.fetchAirports
import com.jaltetix.charts.network.repos.fetchCycle
import com.jaltetix.charts.network.responses.SuperSearchResponse
import com.jaltetix.charts.singletons.ChartMode
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.MapLevel
import com.jaltetix.charts.singletons.MapThemeType
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.singletons.Settings
import com.jaltetix.charts.webview.NativeAppBinding
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import net.cachapa.expandablelayout.ExpandableLayout
import nl.komponents.kovenant.android.stopKovenant
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.singleTop
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.android.architecture.ext.viewModel
import se.melsarex.charts.AirportBrowser.Events.ShowAirportChartEvent
import se.melsarex.charts.Events.RestrictiveAirspaceInteractionEvent

/**
 * Hosts the map WebView and the info panel. Every map change is a JavaScript call run inside
 * window.NGCharts.zone, and the matching detail fragment goes into infoContainer.
 *
 * Map drawing goes through JavaScript sent to myWebView. Event handlers run on the main thread and
 * show their pop-ups with one shared "dialog" tag.
 *
 * Departure filter:
 * Sections are appended to items in a fixed order: runway-and-fix, runway-only, fix-only, then
 * everything else.
 */
class MainActivity : AppCompatActivity(), AnkoLogger {

    private val TAG = MainActivity::class.java.simpleName

    /**
     * Holds the map page that every map call in this class goes through. It is lateinit and bound
     * in onCreate, so any access before setContentView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var myWebView: WebView
    /**
     * Set in onCreate to a MainActivityWebViewClient built with this activity, then installed on
     * myWebView before the page URL is loaded.
     */
    var client: WebViewClient? = null
    /**
     * Starts true and is set back to true by onTrafficStoppedEvent. onTrafficEvent clears it after
     * the first update so the follow-button call runs once per traffic stream.
     */
    private var isFirstTimeTraffic = true

    /**
     * Holds the pulsing traffic-button animator so stopAnimateTrafficButton can cancel it. It
     * stays null until traffic is started from the button for the first time, and each start
     * builds a new animator.
     */
    var colorAnim: ValueAnimator? = null

    /**
     * unloadFlight fades this button out and hides it; hideChartMenu makes it visible again and
     * fades it back in. Both fades take 250 ms.
     */
    lateinit var chartsButton: RelativeLayout
    /**
     * switchLayer writes the current layer name into this view's text, and its on-screen position
     * anchors the map layer pop-up.
     */
    lateinit var layerChangeButton: TextView
    lateinit var trafficButton: ImageView
    lateinit var themeChangeButton: ImageView
    lateinit var favoritesButton: ImageView
    private var expandButton: Button? = null
    lateinit var trafficContainer: RelativeLayout
    lateinit var chartListContainer: RelativeLayout
    /**
     * Created in initPinboard. updatePinboard is called on it after every change to
     * CurrentFlight.pinboard made here: when a flight opens, and when a chart is added or removed.
     */
    lateinit var pinboardFragment: PinboardFragment
    /**
     * onNewRouteLoadedEvent fills this with the flight name on tablets and hides it on other
     * devices; onUnloadFlightEvent blanks its text.
     */
    lateinit var topFlightNameTextView: TextView

    private var routePanelContainer: RelativeLayout? = null
    private var topContainer: FrameLayout? = null
    private lateinit var chartViewAndOtherContainer: LinearLayout
    /**
     * Hosts one info fragment at a time. Each show…OnMap method replaces its content, and
     * show/hideInfoFragment toggle its visibility and clickability.
     */
    private lateinit var infoContainer: RelativeLayout
    /**
     * Visible only while a procedure overview is open; showOverviewFragment shows it and
     * onOverviewClosedEvent hides it.
     */
    private lateinit var overviewContainer: RelativeLayout
    /**
     * Shares screen space with chartListContainer. The two views swap elevations 0 and 1, and the
     * one with elevation 1 is drawn on top.
     */
    private lateinit var superSearchContainer: RelativeLayout
    /**
     * Must have LinearLayout.LayoutParams because togglePinboardContainer changes its margins
     * through setMargins, which casts to that type.
     */
    private lateinit var pinboardContainer: RelativeLayout
    private lateinit var chartViewContainer: RelativeLayout

    /**
     * The chart list shown last. showChartMenu removes it, if it is still added, before it adds a
     * new one for the next airport.
     */
    private var airportChartListFragment: AirportChartListFragment? = null
    private lateinit var chartViewerFragment: ChartViewerFragment
    private lateinit var routePanelFragment: RoutePanelFragment
    private lateinit var superSearchFragment: SuperSearchFragment

    /**
     * View model resolved lazily through Koin's viewModel delegate. It keeps the map zoom level
     * and runs quick searches for map taps.
     */
    val model: MainViewModel by viewModel()


    /* ################################################################################################################
    # Class variables
    ################################################################################################################ */


    /* ################################################################################################################
    # Network
    ################################################################################################################ */

    fun updateChartAirports() {
        // runBlocking holds the calling thread (the main thread when called from onCreate) until
        // the fetch returns. A non-null list becomes an ICAO-keyed map: associateBy keeps the last
        // airport for a repeated identifier, and the !! throws if an identifier is null. A null
        // result is treated as failure.
        runBlocking { fetchAirports() }?.let {
            RuntimeModel.airports = it.associateBy { v -> v.icaoAirportIdentifier!! }
        } ?: kotlin.run {
            // Failure path: opens login single-top and finishes this activity. onCreate checks
            // isFinishing right after this call so the rest of setup does not run.
            startActivity(intentFor<LoginActivity>().singleTop())
            finish()
        }
    }

    fun updateCycle() {
        // Blocks like updateChartAirports. On success it parses the cycle string with
        // Integer.parseInt, which throws NumberFormatException for non-numeric text, and stores
        // the response id as mapCycle. A null result sends the user to login and finishes this
        // activity.
        runBlocking { fetchCycle() }?.let {
            /* Save cycle */
            RuntimeModel.cycle = Integer.parseInt(it.cycle)

            /* Save mapCycle */
            RuntimeModel.mapCycle = it.id
        } ?: kotlin.run {
            startActivity(intentFor<LoginActivity>().singleTop())
            finish()
        }
    }

    /* ################################################################################################################
    # Fragments
    ################################################################################################################ */

    fun showLoaderFragment() {
        // Uses the shared pop-up pattern: remove any fragment tagged "dialog" and add the new one
        // in a single transaction. Any exception, such as committing after the state was saved, is
        // swallowed and no loader appears.
        try {
            val ft = supportFragmentManager.beginTransaction()
            // Removing the old pop-up in the same transaction keeps at most one "dialog" fragment
            // on screen.
            supportFragmentManager.findFragmentByTag("dialog")?.let { ft.remove(it) }
            // Adding the transaction to the back stack lets Back pop the whole transaction, which
            // takes the new pop-up off again.
            ft.addToBackStack(null)
            val dialogFragment = LoaderFragment()
            // DialogFragment.show(ft, tag) commits the transaction it is given, so no separate
            // commit follows.
            dialogFragment.show(ft, "dialog")
        } catch (e: Exception) {
        }
    }

    /**
     * Same pop-up pattern as showLoaderFragment. If the show fails, the clear-route pop-up is
     * skipped with no message.
     */
    fun showClearRouteFragment() {
        try {
            val ft = supportFragmentManager.beginTransaction()
            supportFragmentManager.findFragmentByTag("dialog")?.let { ft.remove(it) }
            ft.addToBackStack(null)
            ClearRouteFragment().show(ft, "dialog")
        } catch (e: Exception) {
        }
    }

    /* ################################################################################################################
    # Events
    ################################################################################################################ */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMapThemeChangedEvent(event: MapThemeChangedEvent) {
        // Redraws the loaded route so it takes the new theme. false keeps the current map view
        // instead of fitting the route bounds.
        CurrentFlight.routeForDisplay?.let { showRouteOnMap(it, false) }
        // Asks the page for the chart overlay it is showing. The callback receives the JS result
        // encoded as JSON, and the text "null" when nothing is returned.
        myWebView.evaluateJavascript("window.NGCharts.component.getChartOverlayImage();") {
            if (it != null && it != "null") {
                // A JS string comes back quoted and escaped. For example, the raw text "{\"a\":1}"
                // loses its outer quotes here and then its backslashes, which leaves {"a":1} for
                // Moshi to parse.
                val parsed = it.substring(1, it.length - 1).replace("\\", "")
                val moshi = Moshi.Builder().build()
                val adapter = moshi.adapter(Chart::class.java)
                val chart = adapter.fromJson(parsed)
                // Sending the overlay again makes showOverlayChartOnMap choose the day or night
                // file for the theme just set.
                chart?.let { showOverlayChartOnMap(it) }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFlightWasOpenedEvent(event: FlightWasOpenedEvent) {
        // Closes any open procedure overview first so its map drawings do not stay on top of the
        // flight being opened.
        onOverviewClosedEvent(OverviewClosedEvent())
        // The loader pop-up stays up while the flight loads; nothing in this handler takes it
        // down.
        showLoaderFragment()
        val flightToBeOpened = event.flight
        // The flight, its procedures and the chart mode are loaded in the background task.
        // Everything in successUi runs on the main thread after it finishes.
        task {
            // The flight, its procedures and the chart mode load on a Kovenant background thread.
            // successUi and failUi run on the main thread once that work ends.
            FlightOpenedLoader(flightToBeOpened)()
        }.successUi {
            // Builds CurrentFlight's route panel list. If routeList is still null afterwards, the
            // flight is not marked loaded and no pinboard is built.
            CurrentFlight.getRoutePanelList(flightToBeOpened)
            CurrentFlight.routeList?.let {
                CurrentFlight.loaded = true
                val pinboard = Pinboard()
                // Fetched synchronously inside the UI callback, and the !! needs a flight id. A
                // null response or null airport list leaves the pinboard empty, but it is still
                // installed and FlightWasLoadedEvent is still posted.
                ChartsRepo.getPinboardForFlight(CurrentFlight.flight.id!!)?.airports?.let { airports ->
                    for (airport in airports) {
                        // The role decides where the ICAO goes: Origin and Destination overwrite a
                        // single field, Alternate appends to a list, and any other role is only
                        // logged.
                        when (airport.role) {
                            "Origin" -> pinboard.originIcao = airport.icao
                            "Destination" -> pinboard.destinationIcao = airport.icao
                            "Alternate" -> pinboard.alternateIcaos.add(airport.icao)
                            else -> info("Error in fetched pinboard response, yo!")
                        }

                        // Collect the pinned charts for the airport
                        val airportCharts = ChartsRepo.getChartsForAirportIcao(airport.icao)
                        // Each airport entry starts a fresh list, so an ICAO that appears twice
                        // keeps only the charts from its last entry.
                        pinboard.charts[airport.icao] = mutableListOf()
                        // Chart ids are matched against chart fileName values. An id with no
                        // matching chart for that airport is dropped without notice.
                        airport.chartIds.forEach { chartId ->
                            airportCharts?.firstOrNull { chart -> chart.fileName == chartId }?.let { chart ->
                                pinboard.charts[airport.icao]?.add(chart)
                            }
                        }
                    }
                }

                /* Update pinboard container */
                togglePinboardContainer(pinboard)

                /* Set and show pinboard */
                CurrentFlight.pinboard = pinboard

                // Runs after CurrentFlight.pinboard is set, because the fragment reads the
                // pinboard from there.
                pinboardFragment.updatePinboard()

                // Tells other listeners that the flight, its route list and its pinboard are all
                // ready.
                EventBus.getDefault().post(FlightWasLoadedEvent())
            }
        }.failUi { it.printStackTrace() }
    }

    private fun togglePinboardContainer(pinboard: Pinboard) {
        // When the pinboard has list items, all margins are zero. When it is empty, the bottom
        // margin is set to -60dp, which pulls the container's bottom edge up by 60dp.
        if (pinboard.listItems.isNotEmpty())
            setMargins(pinboardContainer, 0, 0, 0, 0)
        else
            setMargins(pinboardContainer, 0, 0, 0, -dip(60))

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewRouteLoadedEvent(event: NewRouteLoadedEvent) {
        // Passes the new route list and the new-flight flag to the route panel before the header
        // is updated.
        routePanelFragment.setRoutePanelList(event.routeList, event.isNewFlight)
        /* Set top flight name textView text */
        if (RuntimeModel.isTablet(this))
            // Only tablets show the flight name in the top bar; on other devices the view is set
            // to GONE.
            with(topFlightNameTextView) {
                text = CurrentFlight.flight.name
                visibility = View.VISIBLE
            }
        else
            topFlightNameTextView.visibility = View.GONE
    }

    /* ################################################################################################################
    # Their views and their onClicks
    ################################################################################################################ */

    fun onChangeLayerButtonClicked() {
        // Anchors the layer pop-up at the layer button's on-screen position.
        showMapLayerPopup(layerChangeButton.position())
    }

    fun initRoutePanel() {
        // Uses replace, so calling this again swaps in a new panel instead of stacking a second
        // one. commitAllowingStateLoss commits even after the activity state was saved.
        routePanelFragment = RoutePanelFragment()
        supportFragmentManager.beginTransaction().replace(R.id.route_panel_container_layout, routePanelFragment).commitAllowingStateLoss()
    }

    fun initSuperSearch() {
        // Uses add, not replace, so each call puts another SuperSearchFragment in the container;
        // onCreate calls it once.
        superSearchFragment = SuperSearchFragment()
        supportFragmentManager.beginTransaction().add(R.id.super_search_container_layout, superSearchFragment).commitAllowingStateLoss()
    }

    fun onSearchButtonClicked() {
        // Lowers the chart list and raises search so search draws on top; showChartMenu does the
        // opposite swap.
        chartListContainer.elevation = 0f
        superSearchContainer.elevation = 1f
        superSearchContainer.visibility = View.VISIBLE
        // Needs initSuperSearch to have run and the fragment's searchView to exist, or this access
        // fails.
        showSoftKeyboard(superSearchFragment.searchView)
    }

    fun showSoftKeyboard(view: View) {
        // The keyboard is requested only when the view actually takes focus; errors from the input
        // service are swallowed.
        if (view.requestFocus()) {
            try {
                val imm: InputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            } catch (e: Exception) {
            }
        }
    }

    fun hideSoftKeyboard(view: View) {
        try {
            val imm: InputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_IMPLICIT_ONLY hides the keyboard only when it was not shown on an explicit
            // request.
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
        } catch (e: Exception) {
        }
    }

    fun onOpenFlightsButtonClicked() {
        // Same single-"dialog" pattern, but with no try/catch: an exception from the commit
        // reaches the caller.
        val ft = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentByTag("dialog")?.let { ft.remove(it) }
        ft.addToBackStack(null)
        val dialogFragment = OpenFlightsFragment()
        dialogFragment.show(ft, "dialog")
    }

    fun expandRoutePanel() {
        // Works on expandable_layout. onExpandButtonClicked toggles a different layout,
        // route_panel_detail.
        findViewById<ExpandableLayout>(R.id.expandable_layout)?.apply {
            expand()
            info("opening routeview")
        }
    }

    fun onExpandButtonClicked() {
        // toggle() opens the panel if it is closed and closes it if it is open; a missing view is
        // ignored.
        findViewById<ExpandableLayout>(R.id.route_panel_detail)?.toggle()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnloadFlightEvent(event: UnloadFlightEvent) {
        // Unloads the flight, then blanks the header text that onNewRouteLoadedEvent may have set.
        unloadFlight()
        topFlightNameTextView.text = ""
    }

    fun unloadFlight() {
        // Collapses both route panels, resets the chart mode from settings, clears the flight,
        // fades out the charts button, and clears flight drawings from the map.
        findViewById<ExpandableLayout>(R.id.expandable_layout)?.apply { collapse() }
        // Without a flight, the chart mode falls back to the user's setting: CAO when
        // Settings.isCaoMode is true, otherwise STANDARD.
        RuntimeModel.chartMode = if (Settings.isCaoMode) ChartMode.CAO else ChartMode.STANDARD
        findViewById<ExpandableLayout>(R.id.route_panel_detail)?.apply { collapse() }

        // reset() is followed by clearing the loaded flag so handlers that check
        // CurrentFlight.loaded treat the app as having no flight.
        CurrentFlight.reset()
        CurrentFlight.loaded = false

        // Fades to transparent over 250 ms and only then sets GONE, so the button does not vanish
        // at once.
        chartsButton.animate().alpha(0f).withEndAction {
            chartsButton.visibility = View.GONE
        }.setDuration(250)

        // Clears only flight-related objects on the map; other drawings stay.
        myWebView.evaluateJavascript("window.NGCharts.component.mapService.clearMapFromFlightRelatedObjects()", null)
    }

    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // The cast throws ClassCastException unless the view's parent gives it
        // LinearLayout.LayoutParams. The weight is forced to 1 on every call.
        val p : LinearLayout.LayoutParams = view.layoutParams as LinearLayout.LayoutParams
        p.setMargins(left, top, right, bottom)
        p.weight = 1F
        view.requestLayout()
    }

    private fun initPinboard() {
        // Added once from onCreate. pinboardFragment stays the instance later refreshed with
        // updatePinboard.
        pinboardFragment = PinboardFragment.newInstance()
        supportFragmentManager.beginTransaction().add(R.id.pinboard_container, pinboardFragment).commitAllowingStateLoss()
    }


    // region Variables


    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view fields must be bound before anything else because the bus handlers and map
        // calls use them right away.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        myWebView = findViewById(R.id.web_view)
        chartsButton = findViewById(R.id.charts_button)
        layerChangeButton = findViewById(R.id.layer_change_button)
        trafficButton = findViewById(R.id.traffic_button)
        themeChangeButton = findViewById(R.id.theme_change_button)
        favoritesButton = findViewById(R.id.favorites_button)
        expandButton = findViewById(R.id.expand_button)
        trafficContainer = findViewById(R.id.traffic_container)
        chartListContainer = findViewById(R.id.chart_list_container_layout)
        topFlightNameTextView = findViewById(R.id.top_flight_name_textview)
        routePanelContainer = findViewById(R.id.route_panel_container_layout)
        topContainer = findViewById(R.id.top_container)
        chartViewAndOtherContainer = findViewById(R.id.chart_view_and_other_container)
        chartViewContainer = findViewById(R.id.chart_viewer_container_layout)
        infoContainer = findViewById(R.id.infoContainer)
        overviewContainer = findViewById(R.id.overview_container)
        superSearchContainer = findViewById(R.id.super_search_container_layout)
        pinboardContainer = findViewById(R.id.pinboard_container)

        // Registers here so events posted while setup runs reach this activity; onDestroy
        // unregisters.
        EventBus.getDefault().register(this)

        // The client must be installed before setupWebView loads the page so page events go
        // through it.
        client = MainActivityWebViewClient(this)
        myWebView.webViewClient = client!!
        setupWebView()

        // The four fragments go in before the blocking fetches, so their transactions are queued
        // before this activity might finish.
        initRoutePanel()
        initSuperSearch()
        initChartViewer()
        initPinboard()

        // Both fetches block the main thread. If either fails, it starts login and finishes this
        // activity, and the isFinishing checks end onCreate before the buttons are wired.
        updateChartAirports()
        if (isFinishing) return
        updateCycle()
        if (isFinishing) return
        // Applies the keep-screen-on setting once at start; updateAutoLockBehavior can be called
        // again later to apply it anew.
        updateAutoLockBehavior()

        // The click handlers are wired last and only when both fetches succeeded.
        layerChangeButton.onClick(handler = changeLayerAction(this))
        favoritesButton.onClick(handler = favoritesPopupAction(this))
        findViewById<View>(R.id.open_flights_button).onClick(handler = openFlightsAction(this))
        findViewById<View>(R.id.search_button).onClick(handler = searchButtonAction(this))
        findViewById<View>(R.id.settings_button).onClick { onSettingsButtonClicked(it, this@MainActivity) }
        themeChangeButton.onClick { onSwitchThemeClicked(it, this@MainActivity) }
        chartsButton.onClick(handler = showChartListAction(this))
        expandButton?.onClick { onExpandButtonClicked() }
        // The button toggles traffic through RuntimeModel. Starting traffic also starts the pulse
        // animation, which only onTrafficStoppedEvent stops here.
        trafficButton.onClick {
            if (RuntimeModel.isTrafficOn) {
                RuntimeModel.stopTraffic(false)
            } else {
                RuntimeModel.startTraffic()
                animateTrafficButton()
            }
        }
    }

    private fun initChartViewer() {
        // Added once from onCreate; onShowAirportChartEvent and onCloseChartViewerEvent only
        // change the visibility of its container.
        chartViewerFragment = ChartViewerFragment.newInstance()
        supportFragmentManager.beginTransaction().add(R.id.chart_viewer_container_layout, chartViewerFragment).commitAllowingStateLoss()
    }

    private fun showChartMenu(icao: String) {
        // An ICAO that is not in RuntimeModel.airports returns at once, without loading any
        // charts.
        val airport = RuntimeModel.airports[icao] ?: return
        // ChartMenuLoader runs in the background. The result is handled on the main thread, and a
        // null chart list changes nothing.
        task { showChartMenuTask(icao) } successUi { charts ->
            if (charts == null)
                return@successUi
            // The previous list is removed only if it is still added, with plain commit(). The new
            // list is added with commitAllowingStateLoss.
            airportChartListFragment?.let {
                if (it.isAdded)
                    supportFragmentManager?.beginTransaction()?.remove(it)?.commit()
            }
            airportChartListFragment = AirportChartListFragment.newInstance(airport, charts)
            airportChartListFragment?.let {
                supportFragmentManager.beginTransaction().add(R.id.chart_list_container_layout, it).commitAllowingStateLoss()
                chartListContainer.visibility = RelativeLayout.VISIBLE
                // Raises the chart list above search, the reverse of onSearchButtonClicked.
                chartListContainer.elevation = 1f
                superSearchContainer.elevation = 0f
            }
        }
    }

    /**
     * Runs ChartMenuLoader synchronously; it is called only from a background task.
     */
    private fun showChartMenuTask(icao: String): List<Chart>? = ChartMenuLoader(icao)()

    /**
     * Runs OverlayPngUrlLoader synchronously for the chosen day or night file and returns the
     * overlay URL, or null.
     */
    private fun showOverlayChartOnMapTask(chart: Chart, chartFile: String?): String? = OverlayPngUrlLoader(chart, chartFile)()

    fun hideChartMenu() {
        // Hides the list, then makes the charts button visible at alpha 0 and fades it in over 250
        // ms.
        chartListContainer.visibility = RelativeLayout.GONE
        chartsButton.animate().alpha(1f).withStartAction {
            chartsButton.alpha = 0f
            chartsButton.visibility = RelativeLayout.VISIBLE
        }.duration = 250L
    }

    // endregion

    // region WebView

    fun hideSuperSearch(){
        // Only hides the search container; the elevation values set earlier stay as they are.
        superSearchContainer.visibility = RelativeLayout.GONE
    }



    private fun setupWebView() {
        // Sets up the page host: JS and DOM storage on, file access on but no cross-origin access
        // from file URLs, and mixed content never allowed.
        myWebView.settings?.allowContentAccess = true
        myWebView.settings?.loadsImagesAutomatically = true
        myWebView.settings?.domStorageEnabled = true
        myWebView.settings?.javaScriptEnabled = true
        myWebView.settings?.blockNetworkImage = false
        myWebView.settings?.allowFileAccess = true
        myWebView.settings?.allowFileAccessFromFileURLs = false
        myWebView.settings?.allowUniversalAccessFromFileURLs = false
        myWebView.settings?.setSupportZoom(true)
        myWebView.settings?.databaseEnabled = true
        myWebView.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        myWebView.settings?.blockNetworkLoads = false
        myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Exposes a NativeAppBinding to page scripts under the name AndroidInterface; calls from
        // the page into the app arrive there.
        myWebView.addJavascriptInterface(NativeAppBinding(), "AndroidInterface")
        myWebView.settings?.userAgentString = "example charts"
        myWebView.settings?.javaScriptEnabled = true

        // Remote WebView debugging is on only when the installed app is debuggable.
        WebView.setWebContentsDebuggingEnabled(0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        // The page URL can be overridden with the system property charts.map.url; otherwise the
        // built-in default is loaded.
        myWebView.loadUrl(System.getProperty("charts.map.url", "https://charts.example/android"))
    }

    override fun onDestroy() {
        // Stops Kovenant's executors, then leaves the bus so no events reach the destroyed
        // activity.
        stopKovenant()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenChartListEvent(e: OpenChartListEvent) {
        // An airport with a null identifier is ignored; otherwise the chart list opens for that
        // ICAO.
        e.airport.identifier?.let { showChartMenu(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowOverlayChartOnMapEvent(e: ShowOverlayChartOnMapEvent) {
        // Handles ShowOverlayChartOnMapEvent by drawing the event's chart on the map.
        showOverlayChartOnMap(e.chart)
    }

    fun showOverlayChartOnMap(chart: Chart) {
        // The whole chart is sent to the page as a JSON object literal, and the file name chosen
        // below decides which image is fetched.
        val jsonObj = Moshi.Builder().build().adapter(Chart::class.java).toJson(chart)
        // The night file is used for every theme other than DAY.
        val chartFile = if (RuntimeModel.mapTheme == MapThemeType.DAY) chart.chartFileDay else chart.chartFileNight

        // Pin state is only relevant for airports that belong to the loaded flight
        var isInPinboard = false
        // Without a loaded flight, the pin control is disabled and the chart counts as not pinned.
        var disablePin = true
        if (CurrentFlight.loaded) {
            // Pinning is enabled only for airports in the current flight. The !! needs the chart
            // to have an airport identifier.
            disablePin = !CurrentFlight.isAirportInFlight(chart.icaoAirportIdentifier!!)
            // The chart counts as pinned when the pinboard list for its airport holds a chart with
            // the same fileName.
            CurrentFlight.pinboard?.let { pinboard ->
                if (pinboard.charts[chart.icaoAirportIdentifier!!]?.firstOrNull { it.fileName == chart.fileName } != null) {
                    isInPinboard = true
                }
            }
        }

        // Fetches the overlay URL in the background and then calls the page on the main thread.
        // The URL goes in single quotes; the two booleans follow. A failure leaves the map
        // unchanged.
        task { showOverlayChartOnMapTask(chart, chartFile) } successUi { data ->
            myWebView.evaluateJavascript("window.NGCharts.component.mapService.addChartOverlayImg($jsonObj,'$data', $isInPinboard, $disablePin)", null)
        } failUi { }
    }

    // endregion

    // region Filter Popup

    fun showFilterPopup(position: Point, list: ArrayList<ProcedureFilterItem>) {
        // Shows the filter list at the given screen point using the shared "dialog" pop-up
        // pattern, with no try/catch.
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null)
            ft.remove(prev)
        ft.addToBackStack(null)

        // Create and show the dialog.
        val newFragment = FilterPopUpFragment()

        newFragment.x = position.x
        newFragment.y = position.y
        newFragment.list = list
        newFragment.show(ft, "dialog")

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRunwaysButtonClickedEvent(e: RunwaysButtonClickedEvent) {

        // Builds the runway filter. With a SID, its runways come first and the airport's other
        // runways follow under a second header; without one, all departure runways are listed
        // under one header.
        val pfl = ArrayList<ProcedureFilterItem>()
        val allRunways = mutableMapOf<String, Any>()
        val recommdendedRunways = mutableListOf<String>()

        if (CurrentFlight.hasSid()) {

            var runways = CurrentFlight.sid?.runways
            val departureRunways = CurrentFlight.departure?.runways
            var otherRunways: List<String>? = null

            if (departureRunways != null) {
                // Example: departure runways [09, 27, 18] and SID runways [09] leave [27, 18] for
                // OTHER RUNWAYS. The !! requires the SID to list runways whenever the departure
                // airport does.
                otherRunways = departureRunways.minus(runways!!)
            }



            // Header items carry only a header text; the runway items that follow carry both name
            // and runway.
            var pfi = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
            pfi.header = "TO ${CurrentFlight.sid?.identifier}"
            pfl.add(pfi)

            // Each runway equal to CurrentFlight.selectedRunway is pre-selected.
            runways?.forEach {
                pfi = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.RUNWAY)
                pfi.name = it
                pfi.runway = it
                if (it == CurrentFlight.selectedRunway) {
                    pfi.isSelected = true
                }
                pfl.add(pfi)
            }

            // The OTHER RUNWAYS header is added only when at least one runway is left over.
            if (otherRunways != null && otherRunways.size > 0) {

                pfi = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
                pfi.header = "OTHER RUNWAYS"
                pfl.add(pfi)
                otherRunways.forEach {
                    pfi = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.RUNWAY)
                    pfi.name = it
                    pfi.runway = it
                    if (it == CurrentFlight.selectedRunway) {
                        pfi.isSelected = true
                    }
                    pfl.add(pfi)
                }
            }
        } else {
            // No SID chosen: every departure runway is listed, in the order the airport provides
            // them.
            var pfi = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
            pfi.header = "ALL RUNWAYS"
            pfl.add(pfi)
            var runways = CurrentFlight.departure?.runways
            runways?.forEach {
                pfi = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.RUNWAY)
                pfi.name = it
                pfi.runway = it
                if (it == CurrentFlight.selectedRunway) {
                    pfi.isSelected = true
                }
                pfl.add(pfi)
            }
        }


        // Opens the list at the point carried by the event.
        showFilterPopup(e.position, pfl)
    }

    // endregion


    /**
     * Called when the departures button was clicked.
     * Builds the list of departure procedures for the current flight, grouped by
     * runway and transition, and shows it in the filter popup.
     *
     * @param event The event to handle
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeparturesButtonClickedEvent(event: DeparturesButtonClickedEvent) {
        // Example: fix X, runway 09. A has runways [09] and points [X,Y]; B [09],[Z]; C [27],[X];
        // D [27],[W]. Common=[A], transition-only=[C], runway-only=[B], rest=[D]. Order: "09 TO
        // X", A.X, "FROM 09", then A.Y and B sorted by name together with their header, "TO X", C,
        // "OTHER DEPARTURES", D.
        val items = arrayListOf<ProcedureFilterItem>()
        val procedures = CurrentFlight.sids
        val transitionProcedures: List<TerminalProcedure>
        val runwayProcedures: List<TerminalProcedure>
        val commonProcedures: List<TerminalProcedure>
        val restProcedures: List<TerminalProcedure>

        // Matching uses the route fix on the departure side; with no such fix, nothing counts as
        // transition-matched.
        val leftNavaid = CurrentFlight.getLeftFix()
        val selectedRunway = CurrentFlight.selectedRunway

        // A SID matches when its transition points contain that fix's identifier.
        transitionProcedures = if (leftNavaid != null) {
            procedures.filter { p -> p.transitionPoints.contains(leftNavaid.identifier) }
        } else {
            emptyList()
        }

        // Without a selected runway, nothing counts as runway-matched.
        runwayProcedures = if (CurrentFlight.hasSelectedRunway()) {
            procedures.filter { p -> p.runways.contains(CurrentFlight.selectedRunway) }
        } else {
            emptyList()
        }

        // SIDs that match both the fix and the runway.
        commonProcedures = transitionProcedures.intersect(runwayProcedures).toList()

        // Each matching group loses the common SIDs, so every SID lands in exactly one of the four
        // groups.
        val transitionOnlyProcedures = transitionProcedures.minus(commonProcedures)
        val runwayOnlyProcedures = runwayProcedures.minus(commonProcedures)

        // rest holds every SID not matched by the fix or the runway.
        restProcedures = procedures.minus(transitionOnlyProcedures.union(commonProcedures).union(runwayOnlyProcedures))

        /** Common selections */
        // 1. Filter by common
        // 2. Filter by transition groups
        // 3. Populate the sublevels if possible
        val sortedFilteredMainItems = arrayListOf<ProcedureFilterItem>()
        // Section one: single-point SIDs and exact SID.fix entries go straight under this header.
        // Multi-point groups are held back in sortedFilteredMainItems for the runway section.
        if (commonProcedures.size > 0) {
            var filterItem = ProcedureFilterItem(ProcedureFilterItemType.HEADER)
            filterItem.header = "${selectedRunway} TO ${leftNavaid?.identifier}"
            items.add(filterItem)

            filteredProcedures@ for (procedure in commonProcedures) {
                val transitionGroupItem: ProcedureFilterItem
                // A SID with several points gets a parent item whose children are its other points
                // at level 2.
                if (procedure.transitionPoints.size > 1) {
                    filterItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    filterItem.name = procedure.presentationText

                    filterItem.procedureData = Pair(procedure, "")

                    for (transition in procedure.transitionPoints) {
                        // The point equal to the route fix becomes a top-level "ID.FIX" entry
                        // right under the header instead of a child.
                        if (leftNavaid?.identifier == transition) {
                            val subLevel0 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                            subLevel0.name = "${procedure.identifier}.${transition}"

                            subLevel0.procedureData = Pair(procedure, transition)

                            items.add(subLevel0)
                        } else {
                            val subLevel1 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                            subLevel1.name = transition
                            subLevel1.procedureData = Pair(procedure, transition)
                            subLevel1.level = 2

                            filterItem.models.add(subLevel1)
                        }
                    }

                    // If exactly one child is left, it replaces the parent, moves to level 1 and
                    // is renamed "ID.POINT". Example: A with [X,Y] becomes "A.Y".
                    if (filterItem.models.size == 1) {
                        transitionGroupItem = filterItem.models[0]
                        transitionGroupItem.level = 1
                        transitionGroupItem.name = "${transitionGroupItem.procedureData.first.identifier}.${transitionGroupItem.procedureData.second}"
                    } else {
                        transitionGroupItem = filterItem
                    }

                    //There is only 1 transition point for this procedure
                } else {
                    // For a one-point SID, the item carries that point, and the item is
                    // pre-selected if this SID is the current one.
                    filterItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    filterItem.name = procedure.presentationText
                    filterItem.procedureData = Pair(procedure, procedure.transitionPoints.first())

                    if (procedure == CurrentFlight.sid) {
                        filterItem.isSelected = true
                    }

                    items.add(filterItem)

                    continue@filteredProcedures
                }

                // The group is kept for the "FROM runway" section so it is sorted together with
                // the runway-only SIDs.
                sortedFilteredMainItems.add(transitionGroupItem)
            }
        }

        /** Runway specific selections */
        // 1. Filter by runway specific
        // 2. Filter by transition groups
        // 3. Populate the sublevels if possible
        val runwayItems = arrayListOf<ProcedureFilterItem>()
        // The runway section also appears when only held-back groups exist, so those groups always
        // get a header.
        if (runwayOnlyProcedures.size > 0 || sortedFilteredMainItems.size > 0) {
            var filterItem = ProcedureFilterItem(ProcedureFilterItemType.HEADER)
            filterItem.header = "FROM ${selectedRunway}"
            runwayItems.add(filterItem)

            // Held-back groups from section one come first in this list; the name sort below
            // reorders them.
            runwayItems.addAll(sortedFilteredMainItems)

            // Runway-only SIDs have no fix to promote, so every point stays a level-2 child. A
            // one-point SID carries its point; a SID with no points carries "".
            filteredProcedures@ for (procedure in runwayOnlyProcedures) {
                val transitionGroupItem: ProcedureFilterItem
                if (procedure.transitionPoints.size > 1) {
                    filterItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    filterItem.name = procedure.presentationText
                    filterItem.procedureData = Pair(procedure, "")

                    for (transition in procedure.transitionPoints) {
                        val subLevel1 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                        subLevel1.name = transition
                        subLevel1.procedureData = Pair(procedure, transition)
                        subLevel1.level = 2

                        filterItem.models.add(subLevel1)
                    }
                    transitionGroupItem = filterItem
                } else if (procedure.transitionPoints.isNotEmpty()) {
                    // One transition point: a flat item that carries that point.
                    transitionGroupItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    transitionGroupItem.name = procedure.presentationText
                    transitionGroupItem.procedureData = Pair(procedure, procedure.transitionPoints.first())
                } else {
                    transitionGroupItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    transitionGroupItem.name = procedure.presentationText
                    transitionGroupItem.procedureData = Pair(procedure, "")
                }

                if (procedure == CurrentFlight.sid) {
                    transitionGroupItem.isSelected = true
                }

                runwayItems.add(transitionGroupItem)
            }

            // The whole section, header included, is sorted by name before it is appended.
            items.addAll(runwayItems.sortedBy { it.name })
        }

        /** Transition specific selections */
        // 1. Filter by transition specific
        // 2. Filter by transition groups
        // 3. Populate the sublevels if possible
        val transitionItems = arrayListOf<ProcedureFilterItem>()
        // Transition-only section: same layout as section one, but the held-back groups go to the
        // last section instead.
        if (transitionOnlyProcedures.size > 0) {

            var filterItem = ProcedureFilterItem(ProcedureFilterItemType.HEADER)
            filterItem.header = "TO ${leftNavaid?.identifier}"
            items.add(filterItem)

            // As in section one, the point equal to the route fix becomes a direct "ID.FIX" entry,
            // and a lone leftover child replaces its parent.
            filteredProcedures@ for (procedure in transitionOnlyProcedures) {
                val transitionGroupItem: ProcedureFilterItem
                if (procedure.transitionPoints.size > 1) {
                    filterItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    filterItem.name = procedure.presentationText

                    filterItem.procedureData = Pair(procedure, "")

                    for (transition in procedure.transitionPoints) {
                        if (leftNavaid?.identifier == transition) {
                            val subLevel0 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                            subLevel0.name = "${procedure.identifier}.${transition}"

                            subLevel0.procedureData = Pair(procedure, transition)
                            items.add(subLevel0)
                        } else {
                            val subLevel1 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                            subLevel1.name = transition
                            subLevel1.procedureData = Pair(procedure, transition)
                            subLevel1.level = 2

                            filterItem.models.add(subLevel1)
                        }
                    }

                    if (filterItem.models.size == 1) {
                        transitionGroupItem = filterItem.models[0]
                        transitionGroupItem.level = 1
                        transitionGroupItem.name = "${transitionGroupItem.procedureData.first.identifier}.${transitionGroupItem.procedureData.second}"
                    } else {
                        transitionGroupItem = filterItem
                    }

                    //There is only 1 transition point for this procedure
                } else {
                    filterItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    filterItem.name = procedure.presentationText
                    filterItem.procedureData = Pair(procedure, procedure.transitionPoints.first())

                    if (procedure == CurrentFlight.sid) {
                        filterItem.isSelected = true
                    }

                    // A one-point transition-only SID is added right under the "TO fix" header and
                    // skips the held-back list.
                    items.add(filterItem)

                    continue@filteredProcedures
                }

                transitionItems.add(transitionGroupItem)
            }
        }

        /** Other selections */
        //Add all remaining procedures and the grouped transition items
        val other = arrayListOf<ProcedureFilterItem>()
        // The last section holds the unmatched SIDs plus the groups held back from the transition
        // section.
        if (restProcedures.size > 0 || transitionItems.size > 0) {

            // The header reads ALL DEPARTURES only when nothing matched, which means every SID is
            // in rest.
            val headerString = if (restProcedures.size == procedures.size) {
                "ALL DEPARTURES"
            } else {
                "OTHER DEPARTURES"
            }

            val filterItem = ProcedureFilterItem(ProcedureFilterItemType.HEADER)
            filterItem.header = headerString
            other.add(filterItem)

            // Unmatched SIDs list all their points as level-2 children, or one flat item when they
            // have one point or none.
            filteredProcedures@ for (procedure in restProcedures) {
                val transitionGroupItem: ProcedureFilterItem
                if (procedure.transitionPoints.size > 1) {
                    transitionGroupItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                    transitionGroupItem.name = procedure.presentationText
                    transitionGroupItem.procedureData = Pair(procedure, "")

                    for (transition in procedure.transitionPoints) {
                        val subLevel1 = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                        subLevel1.name = transition
                        subLevel1.procedureData = Pair(procedure, transition)
                        subLevel1.level = 2

                        transitionGroupItem.models.add(subLevel1)
                    }
                    //There is at most 1 transition point for this procedure
                } else {
                    if (procedure.transitionPoints.isEmpty()) {
                        transitionGroupItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                        transitionGroupItem.name = procedure.presentationText
                        transitionGroupItem.procedureData = Pair(procedure, "")
                    } else {
                        transitionGroupItem = ProcedureFilterItem(ProcedureFilterItemType.DEPARTURE)
                        transitionGroupItem.name = procedure.presentationText
                        transitionGroupItem.procedureData = Pair(procedure, procedure.transitionPoints.first())
                    }
                }

                if (procedure == CurrentFlight.sid) {
                    transitionGroupItem.isSelected = true
                }

                other.add(transitionGroupItem)
            }

            // Held-back groups join here and are sorted by name with the rest.
            other.addAll(transitionItems)
            // Header included, the section is sorted by name before it is appended.
            items.addAll(other.sortedBy { it.name })
        }

        // Marks entries whose SID identifier is the current SID and whose carried point equals the
        // route fix.
        selectTheSelectedItem(items, leftNavaid?.identifier, ProcedureFilterItemType.DEPARTURE)

        // Opens the departure list at the point carried by the event.
        showFilterPopup(event.position, items)
    }

    // Builds the arrival filter list for the current flight and opens the filter popup.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onArrivalsButtonClickedEvent(event: ArrivalsButtonClickedEvent) {
        // Collect all items forming the filter
        val items: ArrayList<ProcedureFilterItem> = arrayListOf()
        // The route fix on the arrival side plays the role the departure fix plays in the SID
        // list.
        val rightFix = CurrentFlight.getRightFix()

        // First section
        run {
            // Collect
            val procedures = CurrentFlight.stars
            val destinationRunway = CurrentFlight.destination?.selectedRunway

            // Example: fix R, runway 27. S1 has points [R,Q] and runways [27]; S2 [P],[27]; S3
            // [R],[09]; S4 [T],[09]. Both-match=[S1], runway-only=[S2], fix-only=[S3], other=[S4].
            val proceduresPointingInTheRightDirection: List<TerminalProcedure> = if (rightFix != null) procedures.filter { it.transitionPoints.contains(rightFix.identifier) } else emptyList()
            // Uses the destination's selected runway. If none is set, no STAR counts as
            // runway-matched.
            val proceduresWithTheRightRunway: List<TerminalProcedure> = if (destinationRunway != null) procedures.filter { it.runways.contains(destinationRunway) } else emptyList()
            // STARs that match both the fix and the runway.
            val procedurePointingInTheRightDirectionAndHasTheRightRunway = proceduresPointingInTheRightDirection.intersect(proceduresWithTheRightRunway).toList()
            // Subtracting the shared group keeps the four groups disjoint, as in the departure
            // list.
            val proceduresWithOtherRunwaysButPointingInTheRightDirection = proceduresPointingInTheRightDirection - procedurePointingInTheRightDirectionAndHasTheRightRunway
            val proceduresWithTheRightRunwayNotPointingInTheRightDirection = proceduresWithTheRightRunway - procedurePointingInTheRightDirectionAndHasTheRightRunway
            // otherStuff holds STARs not matched by the fix or the runway.
            val otherStuff = procedures - proceduresWithOtherRunwaysButPointingInTheRightDirection.union(procedurePointingInTheRightDirectionAndHasTheRightRunway).union(proceduresWithTheRightRunwayNotPointingInTheRightDirection)

            val arrivalsFixArraySection = arrayListOf<ProcedureFilterItem>()
            // Section one, headed "FIX TO RUNWAY": one-point STARs and entries for the route fix
            // go directly into items.
            if (procedurePointingInTheRightDirectionAndHasTheRightRunway.isNotEmpty()) {
                val header = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
                // In the example the header reads "R TO 27".
                header.header = "${rightFix?.identifier} TO ${CurrentFlight.destination?.selectedRunway}"
                items.add(header)
                procedurePointingInTheRightDirectionAndHasTheRightRunway.forEach {
                    // Multi-point STARs get a parent; the route-fix point becomes a direct entry
                    // and the others become level-2 children.
                    if (it.transitionPoints.size > 1) {
                        val parent = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        parent.name = it.presentationText
                        parent.procedureData = Pair(it, "")
                        it.transitionPoints.forEach { fixId ->
                            if (rightFix?.identifier == fixId) {
                                val item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                                // Section-one entries are named fix first, then STAR: S1 with R
                                // gives "R.S1".
                                item.name = "$fixId.${it.identifier}"
                                item.procedureData = Pair(it, fixId)
                                items.add(item)
                            } else {
                                val subItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                                subItem.name = fixId
                                subItem.procedureData = Pair(it, fixId)
                                subItem.level = 2
                                parent.models.add(subItem)
                            }
                        }
                        // A single leftover child replaces its parent at level 1 as "ID.POINT",
                        // e.g. "S1.Q". Parents and promoted children are held for the runway
                        // section.
                        if (parent.models.size == 1) {
                            val item = parent.models[0]
                            item.level = 1
                            item.name = "${item.procedureData.first.identifier}.${item.procedureData.second}"
                            arrivalsFixArraySection.add(item)
                        } else {
                            arrivalsFixArraySection.add(parent)
                        }
                    } else {
                        // One-point STAR: a flat entry carrying its point, pre-selected if it is
                        // the current STAR.
                        val item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        item.procedureData = Pair(it, it.transitionPoints.first())
                        if (it == CurrentFlight.star) item.isSelected = true
                        items.add(item)
                    }
                }
            }

            // Second section
            val arrivalsRunwayArraySection = arrayListOf<ProcedureFilterItem>()
            // Section two, "TO runway": runway-only STARs plus the groups held back from section
            // one.
            if (proceduresWithTheRightRunwayNotPointingInTheRightDirection.isNotEmpty() || arrivalsFixArraySection.isNotEmpty()) {
                val header = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
                header.header = "TO ${CurrentFlight.destination?.selectedRunway}"
                arrivalsRunwayArraySection.add(header)
                // Held-back groups join this section; their STAR identifier decides their place in
                // the sort.
                arrivalsRunwayArraySection.addAll(arrivalsFixArraySection)
                proceduresWithTheRightRunwayNotPointingInTheRightDirection.forEach {
                    val item: ProcedureFilterItem
                    if (it.transitionPoints.size > 1) {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        item.procedureData = Pair(it, "")
                        it.transitionPoints.forEach { fixId ->
                            val subItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                            subItem.name = fixId
                            subItem.procedureData = Pair(it, fixId)
                            subItem.level = 2
                            item.models.add(subItem)
                        }
                    } else {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        item.procedureData = Pair(it, it.transitionPoints.first())
                    }
                    if (it == CurrentFlight.star) item.isSelected = true
                    arrivalsRunwayArraySection.add(item)
                }
                // Arrival items sort by STAR identifier and headers by their own text, so the
                // header takes part in the sort.
                items.addAll(arrivalsRunwayArraySection.sortedBy {
                    when (it.filterItemType) {
                        ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL -> {
                            return@sortedBy it.procedureData.first.identifier
                        }
                        ProcedureFilterItem.ProcedureFilterItemType.HEADER -> {
                            return@sortedBy it.header
                        }
                        else -> null
                    }
                })
            }

            // Third section
            val arrivalsPointingOutArraySection = arrayListOf<ProcedureFilterItem>()
            // Section three, "FROM fix": fix-only STARs. The route-fix point is a direct "ID.FIX"
            // entry, and the other groups are held for section four.
            if (proceduresWithOtherRunwaysButPointingInTheRightDirection.isNotEmpty()) {
                val header = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
                header.header = "FROM ${rightFix?.identifier}"
                items.add(header)
                proceduresWithOtherRunwaysButPointingInTheRightDirection.forEach {
                    val item: ProcedureFilterItem
                    // Same split as section one: the route-fix point goes directly into items, and
                    // the other points become children.
                    if (it.transitionPoints.size > 1) {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        item.procedureData = Pair(it, "")
                        it.transitionPoints.forEach { fixId ->
                            if (rightFix?.identifier == fixId) {
                                // Here the name is STAR then fix, e.g. S3 with R gives "S3.R".
                                val subItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                                subItem.name = "${it.identifier}.$fixId"
                                subItem.procedureData = Pair(it, fixId)
                                items.add(subItem)
                            } else {
                                val subItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                                subItem.name = fixId
                                subItem.procedureData = Pair(it, fixId)
                                subItem.level = 2
                                item.models.add(subItem)
                            }
                        }

                        // A single leftover child replaces its parent and moves to section four
                        // instead of this one.
                        if (item.models.size == 1) {
                            val subItem = item.models[0]
                            subItem.level = 1
                            subItem.name = "${subItem.procedureData.first.identifier}.${subItem.procedureData.second}"
                            arrivalsPointingOutArraySection.add(subItem)
                        } else {
                            arrivalsPointingOutArraySection.add(item)
                        }
                    } else {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        item.procedureData = Pair(it, it.transitionPoints.first())
                        if (it == CurrentFlight.star) item.isSelected = true
                        items.add(item)
                    }
                }
            }

            // Fourth section
            val otherArrivalsArraySection = arrayListOf<ProcedureFilterItem>()
            // Section four holds the unmatched STARs plus the groups held back from section three.
            if (otherStuff.isNotEmpty() || arrivalsPointingOutArraySection.isNotEmpty()) {
                val header = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
                // ALL ARRIVALS appears only when no STAR matched the fix or the runway.
                header.header = if (otherStuff.size == procedures.size) "ALL ARRIVALS" else "OTHER ARRIVALS"
                otherArrivalsArraySection.add(header)
                otherStuff.forEach {
                    val item: ProcedureFilterItem
                    if (it.transitionPoints.size > 1) {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        item.procedureData = Pair(it, "")
                        it.transitionPoints.forEach { fixId ->
                            val subItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                            subItem.name = fixId
                            subItem.procedureData = Pair(it, fixId)
                            subItem.level = 2
                            item.models.add(subItem)
                        }
                    } else {
                        item = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)
                        item.name = it.presentationText
                        item.procedureData = Pair(it, it.transitionPoints.first())
                    }
                    if (it == CurrentFlight.star) item.isSelected = true
                    otherArrivalsArraySection.add(item)
                }
                // Held-back groups join before the sort by STAR identifier, with headers keyed by
                // their text.
                otherArrivalsArraySection.addAll(arrivalsPointingOutArraySection)
                items.addAll(otherArrivalsArraySection.sortedBy {
                    when (it.filterItemType) {
                        ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL -> {
                            return@sortedBy it.procedureData.first.identifier
                        }
                        ProcedureFilterItem.ProcedureFilterItemType.HEADER -> {
                            return@sortedBy it.header
                        }
                        else -> null
                    }
                })
            }
        }

        // Marks entries whose STAR identifier is the current STAR and whose carried point equals
        // the route fix.
        selectTheSelectedItem(items, rightFix?.identifier, ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL)

        showFilterPopup(event.position, items)
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onApproachesButtonClickedEvent(event: ApproachesButtonClickedEvent) {
        // Example: the STAR's final fix is F. P1 has points [F,G] and final fix H, so it matches
        // by point. P2 has no points and final fix F, so it matches by final. P3 uses a STAR
        // runway and goes to FROM STAR. Everything else goes to OTHER APPROACHES, followed by
        // DIRECT TO RUNWAY.
        val filterItems = ArrayList<ProcedureFilterItem>()

        // A copy of the approach list, so the subtractions below leave CurrentFlight untouched.
        val procedures = CurrentFlight.approaches.toMutableList()

        val proceduresMatchedByTransitionPointOrFinal = ArrayList<TerminalProcedure>()
        val proceduresMatchedByRunway = ArrayList<TerminalProcedure>()

        var starRunwayProcedures = ArrayList<TerminalProcedure>()
        var otherProcedures = ArrayList<TerminalProcedure>()

        //check if there is a star and if not directly add other approaches
        if (CurrentFlight.hasStar()) {
            // The STAR's final leg is its first leg marked as the end of the STAR or start of the
            // approach. The !! calls below need that leg and its fix to exist.
            val starsFinalLeg = CurrentFlight.star?.legs!!.firstOrNull { it.isEndOfStarOrBeginningOfApp == true }

            //for each procedure, check if it contains the transition point or a final that matches
            procedures.forEach {

                // The approach's first leg with the same marker; its fix is compared to the STAR's
                // final fix.
                val procedureFinalLeg = it.legs.firstOrNull { it.isEndOfStarOrBeginningOfApp!! }

                val matchedStarTransitions = ArrayList<String>()
                val matchedStarFinals = ArrayList<String>()

                //check against each transition point
                val starsFinalLegFix = starsFinalLeg!!.fixIdentifier!!

                // Collects the approach's transition points that equal the STAR's final fix.
                it.transitionPoints.forEach {
                    if (it == starsFinalLegFix) {
                        matchedStarTransitions.add(it)
                    }
                }

                // The approach also matches when its own final fix equals the STAR's final fix.
                val finalLegFix = procedureFinalLeg!!.fixIdentifier!!
                if (finalLegFix == starsFinalLegFix) {
                    matchedStarFinals.add(finalLegFix)
                }

                //check if any transitions or finals match; an approach matching both is added once
                if (matchedStarTransitions.isNotEmpty()) {
                    // Either kind of match puts the approach in the top group, and the else-if
                    // adds it only once.
                    proceduresMatchedByTransitionPointOrFinal.add(it)
                } else if (matchedStarFinals.isNotEmpty()) {
                    proceduresMatchedByTransitionPointOrFinal.add(it)
                }
            }
        }

        // Runs even without a STAR check above. Each approach serving any STAR runway is
        // collected, and one that serves two such runways is collected twice.
        CurrentFlight.star?.runways?.apply {
            this.forEach { runway ->
                val runwayMatchedProcedures = ArrayList<TerminalProcedure>()
                procedures.forEach {
                    if (it.runways.contains(runway)) {
                        runwayMatchedProcedures.add(it)
                    }
                }
                starRunwayProcedures.addAll(runwayMatchedProcedures)
            }
        }

        //get the other procedures
        starRunwayProcedures = (starRunwayProcedures - proceduresMatchedByTransitionPointOrFinal).toMutableList() as ArrayList<TerminalProcedure>
        // Approaches already in the top group are taken out of the runway group, and other is what
        // neither group holds.
        otherProcedures = (procedures - proceduresMatchedByTransitionPointOrFinal - starRunwayProcedures).toMutableList() as ArrayList<TerminalProcedure>

        var toApproachItem: ProcedureFilterItem
        var approachItem: ProcedureFilterItem
        var innerApproachItem: ProcedureFilterItem
        var starToApproachItems = ArrayList<ProcedureFilterItem>()
        //iterate through the top group (the ones matched by transition point or the final one)


        //if there's a star check the group found with the star for matching points
        if (proceduresMatchedByTransitionPointOrFinal.size > 0) {
            // Top section header, e.g. "S1 TO APPROACH", shown only when the STAR matched some
            // approach.
            toApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER).apply {
                header = "${CurrentFlight.star?.identifier} TO APPROACH"
            }

            filterItems.add(toApproachItem)

            // Same final-leg lookup as above, repeated for building the items.
            val starsFinalLeg = CurrentFlight.star?.legs!!.firstOrNull { it.isEndOfStarOrBeginningOfApp == true }

            procedureIteration@ for (procedure in proceduresMatchedByTransitionPointOrFinal) {
                val procedureFinalLeg = procedure.legs.firstOrNull { it.isEndOfStarOrBeginningOfApp!! }

                val procedureTransitionPoints = procedure.transitionPoints

                // An approach with transition points gets a parent item that carries "Final";
                // approaches without points are handled in the else branch below.
                if (procedureTransitionPoints.size > 0) {
                    val starTransitionName = starsFinalLeg!!.fixIdentifier!!

                    // Parent name is the approach text; its children are built from the points
                    // below and the Final entry.
                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText
                        procedureData = Pair(procedure, "Final")
                    }

                    transitionLoop@ for (transitionPoint in procedureTransitionPoints) {

                        //go through procedures transitions and check if it is the one of the star's
                        if (transitionPoint == starTransitionName) {
                            // The point equal to the STAR's final fix becomes a direct entry such
                            // as "P1 (F)" right under the header.
                            innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                                name = procedure.presentationText + " (${transitionPoint})"
                                procedureData = Pair(procedure, transitionPoint)
                            }

                            //we found one so add it at the top level
                            filterItems.add(innerApproachItem)
                        } else {
                            //if it doesn't match just add it to normal approach item
                            innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                                name = transitionPoint
                                procedureData = Pair(procedure, transitionPoint)
                                level = 2
                            }

                            approachItem.models.add(innerApproachItem)
                        }
                    }

                    // The approach's final fix decides where its "(Final)" entry goes.
                    val procedureFinalLegFixIdentifier = procedureFinalLeg!!.fixIdentifier!!

                    // If the final fix equals the STAR's final fix, "(Final)" is a direct entry;
                    // otherwise it becomes a child. For P1, H is not F, so "P1 (Final)" is a
                    // child.
                    if (starTransitionName == procedureFinalLegFixIdentifier) {
                        innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                            name = procedure.presentationText + " (Final)"
                            procedureData = Pair(procedure, "Final")
                        }

                        //we found one so add it at the top level
                        filterItems.add(innerApproachItem)
                    } else {
                        innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                            name = procedure.presentationText + " (Final)"
                            procedureData = Pair(procedure, "Final")
                        }

                        approachItem.models.add(innerApproachItem)
                    }


                    // One child left: it is promoted to level 1 and named "TEXT (VALUE)". P1 ends
                    // with children G and Final, so the parent is kept. Both cases are held for
                    // the FROM section.
                    if (approachItem.models.size == 1) {
                        approachItem.models.first().apply {
                            level = 1
                            name = (this.procedureData.first as TerminalProcedure).presentationText + " (${this.procedureData.second as String})"
                        }.let {
                            starToApproachItems.add(it)
                        }
                    } else {
                        starToApproachItems.add(approachItem)
                    }
                } else {
                    // An approach with no points can only have matched by final, so it goes
                    // straight in as "TEXT (Final)", selected if it is the current approach.
                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText + " (Final)"
                        procedureData = Pair(procedure, "Final")
                    }

                    //select it
                    if (procedure == CurrentFlight.approach) {
                        approachItem.isSelected = true
                    }

                    filterItems.add(approachItem)
                }
            }
        }

        // Held-back groups and runway-matched approaches share one list so they can be sorted
        // together.
        val fromStarToRunways = ArrayList<ProcedureFilterItem>()

        //first add the procedures that were matched by transition or final to make sure they
        //are on top of the inner group
        fromStarToRunways.addAll(starToApproachItems)
        // The FROM header appears when there are held-back groups or runway-matched approaches.
        if (starRunwayProcedures.isNotEmpty() || starToApproachItems.isNotEmpty()) {
            toApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER).apply {
                header = "FROM ${CurrentFlight.star?.identifier}"
            }

            filterItems.add(toApproachItem)

            //iterate through the runway group
            starRunwayProcedures.forEach { procedure ->
                val procedureTransitionPoints = procedure.transitionPoints

                // Runway-group approaches list each point as a level-2 child and end with a
                // "Final" child.
                if (procedureTransitionPoints.size > 0) {
                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText
                        procedureData = Pair(procedure, "Final")
                    }

                    procedure.transitionPoints.forEach {
                        innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                            name = it
                            procedureData = Pair(procedure, it)
                            level = 2
                        }

                        approachItem.models.add(innerApproachItem)
                    }

                    // Every parent gets a Final child, so the final segment can always be chosen
                    // alone.
                    innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = "Final"
                        procedureData = Pair(procedure, "Final")
                        level = 2
                    }

                    approachItem.models.add(innerApproachItem)

                    fromStarToRunways.add(approachItem)
                } else {
                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText.toString()
                        procedureData = Pair(procedure, "Final")
                    }

                    //select it
                    if (procedure == CurrentFlight.approach) {
                        approachItem.isSelected = true
                    }

                    fromStarToRunways.add(approachItem)
                }
            }
        }

        // now we have a set with both items from star to approach and star to runways, but we need them sorted
        filterItems.addAll(fromStarToRunways.sortedBy { it.name })

        if (otherProcedures.isNotEmpty()) {
            //add header
            toApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER).apply {
                header = "OTHER APPROACHES"
            }

            filterItems.add(toApproachItem)
            //iterate through the final group
            otherProcedures.sortedBy { it.presentationText }.forEach { procedure ->
                val procedureTransitionPoints = procedure.transitionPoints

                // The other approaches, ordered by text, are built the same way: points as
                // children plus Final, or a flat "Final" entry when there are no points.
                if (procedureTransitionPoints.size > 0) {
                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText
                        procedureData = Pair(procedure, "Final")
                    }

                    procedure.transitionPoints.forEach {
                        innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                            name = it
                            procedureData = Pair(procedure, it)
                            level = 2
                        }

                        approachItem.models.add(innerApproachItem)
                    }

                    innerApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = "Final"
                        procedureData = Pair(procedure, "Final")
                        level = 2
                    }

                    approachItem.models.add(innerApproachItem)

                    filterItems.add(approachItem)
                } else {
                    approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH).apply {
                        name = procedure.presentationText.toString()
                        procedureData = Pair(procedure, "Final")
                    }

                    //select it
                    if (procedure == CurrentFlight.approach) {
                        approachItem.isSelected = true
                    }

                    filterItems.add(approachItem)
                }
            }
        }

        //add runways

        toApproachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER).apply {
            // Always added, even when the destination has no runways to list under it.
            header = "DIRECT TO RUNWAY"
        }

        filterItems.add(toApproachItem)

        // Direct-to-runway items carry a runway and no procedure; the type APPROACH_RUNWAY keeps
        // them out of procedure matching.
        CurrentFlight.destination?.runways?.forEach {
            approachItem = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.APPROACH_RUNWAY).apply {
                name = it
                runway = it
            }

            filterItems.add(approachItem)
        }

        //before showing, if there is an approach and/or a transitionPoint already selected, select them in the ui
        val selectedItemIdentifier = CurrentFlight.approach?.identifier

        // The value to select: the approach's chosen transition, or "Final" when none was chosen.
        var selectedItemValue: String? = null

        // With no approach chosen, the destination's selected runway is highlighted instead.
        if (CurrentFlight.approach != null) {
            selectedItemValue = CurrentFlight.approach?.selectedTransitionPoint
            //if there's no transition point selected select the final
            if (selectedItemValue == null) {
                selectedItemValue = "Final"
            }
        } else {
            //if no approach has been selected check runway
            CurrentFlight.destination?.selectedRunway?.let {
                // Only APPROACH_RUNWAY items whose runway matches are marked.
                selectTheSelectedRunway(filterItems, it)
            }
        }

        info("the identifier is: ${selectedItemIdentifier}")

        // Marks items whose approach identifier matches the current approach and whose carried
        // value equals the chosen transition or "Final".
        if (selectedItemValue != null) {
            selectTheSelectedItem(filterItems, selectedItemValue, ProcedureFilterItem.ProcedureFilterItemType.APPROACH)
        }

        //finally show the popup
        showFilterPopup(event.position, filterItems)
    }

    /**
     * Walks only the top level and marks APPROACH_RUNWAY items whose runway equals the given one.
     * A null runway marks nothing.
     */
    private fun selectTheSelectedRunway(models: ArrayList<ProcedureFilterItem>, runway: String?) {
        models.forEach {
            // Headers never carry a runway, so they are skipped.
            if (runway != null && it.filterItemType != ProcedureFilterItem.ProcedureFilterItemType.HEADER) {

                if (it.filterItemType == ProcedureFilterItem.ProcedureFilterItemType.APPROACH_RUNWAY) {
                    if (it.runway == runway) {
                        it.isSelected = true
                    }
                }
            }
        }
    }

    /**
     * The procedure identifier to match depends on the item type: current STAR, SID or approach.
     * Other types leave it null, and nothing matches then.
     */
    private fun selectTheSelectedItem(models: ArrayList<ProcedureFilterItem>, transitionPoint: String?, type: ProcedureFilterItem.ProcedureFilterItemType) {
        var selectedItemIdentifier: String? = null

        when (type) {
            ProcedureFilterItem.ProcedureFilterItemType.ARRIVAL -> {
                selectedItemIdentifier = CurrentFlight.star?.identifier
            }
            ProcedureFilterItem.ProcedureFilterItemType.DEPARTURE -> {
                selectedItemIdentifier = CurrentFlight.sid?.identifier
            }
            ProcedureFilterItem.ProcedureFilterItemType.APPROACH -> {
                selectedItemIdentifier = CurrentFlight.approach?.identifier
            }
            else -> {}
        }

        models.forEach {
            // A null transition point selects nothing. Headers and runway items are skipped
            // because their procedureData is not a procedure pair.
            if (transitionPoint != null && it.filterItemType != ProcedureFilterItem.ProcedureFilterItemType.HEADER && it.filterItemType != ProcedureFilterItem.ProcedureFilterItemType.APPROACH_RUNWAY) {
                // Needs both parts to match. Example: current SID A, point Y: an item carrying (A,
                // Y) is selected, while (A, "") is not.
                if ((it.procedureData.first as TerminalProcedure).identifier == selectedItemIdentifier && it.procedureData.second as String == transitionPoint) {
                    it.isSelected = true
                }

                //now check the inner ones
                it.models?.forEach {
                    // Only one nested level is searched; children of children are not checked.
                    if ((it.procedureData.first as TerminalProcedure).identifier == selectedItemIdentifier && it.procedureData.second as String == transitionPoint) {
                        it.isSelected = true
                    }
                }
            }
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowTypeTextDialogFragment(event: ShowTypeTextDialogFragment) {
        // Opens the typed-route pop-up with the shared "dialog" pattern.
        val ft = supportFragmentManager.beginTransaction()
        // Remove any existing fragment
        val prev = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialogFragment = TypeRoutePopUpFragment()
        dialogFragment.show(ft, "dialog")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInsertFixEvent(event: InsertFixEvent) {
        // Same pop-up pattern; the index from the event tells the pop-up where in the route the
        // fix goes.
        val ft = supportFragmentManager.beginTransaction()
        // Remove any existing fragment
        val prev = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialogFragment = InsertFixPopUpFragment()
        // The index must be set before show() so the fragment has it when it is created.
        dialogFragment.index = event.index
        dialogFragment.show(ft, "dialog")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddFixToRouteEvent(event: AddFixToRouteEvent) {
        // Does nothing unless a flight is loaded.
        if (CurrentFlight.loaded) {
            // Checks whether the route already holds at least one VHF, NDB or waypoint item.
            val firstDepOrDest = CurrentFlight.routeList?.firstOrNull(){
                            it.type == RouteListItem.RouteListItemType.VHF || it.type == RouteListItem.RouteListItemType.NDB || it.type == RouteListItem.RouteListItemType.WAYPOINT }
            // If it does, a pop-up lets the user choose where the fix goes.
            if (firstDepOrDest != null){
                val ft = supportFragmentManager.beginTransaction()
                // Remove any existing fragment
                val prev = supportFragmentManager.findFragmentByTag("dialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)
                val dialogFragment = AddFixToRoutePopUpFragment()
                dialogFragment.fix = event.fix
                dialogFragment.show(ft, "dialog")
            }
            else {
                // With no such item, the fix is added at index 1 without asking.
                EventBus.getDefault().post(AddFixToRouteWithIndexEvent(event.fix, 1))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOIDCErrorEvent(event: OIDCErrorEvent) {
        // Only the exact message "Invalid RefreshToken" is handled; every other OIDC error is
        // ignored here.
        when (event.message) {
            "Invalid RefreshToken" -> {
                // Stops the page loading, opens login single-top and finishes this activity.
                myWebView.stopLoading()
                val intent = intentFor<LoginActivity>()
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
                finish()
            }
        }
    }

    fun showSidsOnMap(sids: List<TerminalProcedure>, airport: Airport) {
        // Procedures are serialized with a plain Moshi, and the airport with one that has
        // RouteItemTypeAdapter. The map is dimmed before the SID overview is drawn over it.
        val moshi = Moshi.Builder()
                .build()
        val type = Types.newParameterizedType(List::class.java, TerminalProcedure::class.java)
        val sidsAdapter = moshi.adapter<List<TerminalProcedure>>(type)
        val sidTypes = sidsAdapter.toJson(sids)
        val moshi2 = Moshi.Builder().add(RouteItemTypeAdapter())
                .build()
        val airportAdapter = moshi2.adapter(Airport::class.java)
        val airportAdapted = airportAdapter.toJson(airport)

        // Dims the en-route map, then draws the overview; both calls run inside the page's
        // NGCharts zone.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.dimEnrouteMap();})", null)

        // The JSON array and airport object are placed straight into the call text as JS literals.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showSidsOverview(" + sidTypes + ", true, true, $airportAdapted" + ");})", null)
    }

    fun showStarsOnMap(stars: List<TerminalProcedure>, airport: Airport) {
        // Same steps as showSidsOnMap, sending the STARs to the page's STAR overview.
        val moshi = Moshi.Builder()
                .build()
        val type = Types.newParameterizedType(List::class.java, TerminalProcedure::class.java)
        val starsAdapter = moshi.adapter<List<TerminalProcedure>>(type)
        val starTypes = starsAdapter.toJson(stars)
        val moshi2 = Moshi.Builder().add(RouteItemTypeAdapter())
                .build()
        val airportAdapted = moshi2.adapter(Airport::class.java).toJson(airport)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.dimEnrouteMap();})", null)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showStarsOverview(" + starTypes + ", true, true, $airportAdapted" + ");})", null)

        val exec = "window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showStarsOverview(" + starTypes + ", true, true, $airportAdapted" + ");})"
    }

    fun showApproachesOnMap(approaches: List<TerminalProcedure>, airport: Airport) {
        // Same steps as showSidsOnMap, sending the approaches to the page's approach overview.
        val moshi = Moshi.Builder()
                .build()
        val type = Types.newParameterizedType(List::class.java, TerminalProcedure::class.java)
        val sidsAdapter = moshi.adapter<List<TerminalProcedure>>(type)
        val sidTypes = sidsAdapter.toJson(approaches)
        val moshi2 = Moshi.Builder().add(RouteItemTypeAdapter())
                .build()
        val airportAdapted = moshi2.adapter(Airport::class.java).toJson(airport)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.dimEnrouteMap();})", null)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showApproachesOverview(" + sidTypes + ", true, true, $airportAdapted" + ");})", null)

    }

    fun showRouteOnMap(route: RouteResponse, bounds: Boolean) {
        // RouteItemTypeAdapter handles the route's item types. The complete route JSON is written
        // to the log before it is sent.
        val moshi = Moshi.Builder()
            .add(RouteItemTypeAdapter())
            .build().adapter(RouteResponse::class.java)
        val routeJson = moshi.toJson(route)
        info("this is the route to show: $routeJson")
        // bounds is sent as the text true or false; callers pass false to keep the current map
        // view.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showV2Route(" + routeJson + ", " + bounds + ");})", null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProcedureClickedEvent(event: ProcedureClickedEvent) {
        // offset is required (!!) for the three known procedure types. Other types do nothing.
        val offset = event.overviewProcedure.offset
        val procedure = event.overviewProcedure.procedure
        val type = event.overviewProcedure.type
        // Carries the runway and fix pre-selections from the event onto the procedure.
        if (procedure != null) {
            procedure.preSelectedRunway = event.overviewProcedure.preSelectedRunway
        }
        if (procedure != null) {
            procedure.preSelectedFix = event.overviewProcedure.preSelectedFix
        }
        // While an overview is open, the runway picked in it replaces the event's runway.
        if (RuntimeModel.overviewIsOpen) {
            if (procedure != null) {
                procedure.preSelectedRunway = RuntimeModel.overviewSelectedRunway
            }
        }
        // The type is compared in lower case, so "SID" and "sid" both match.
        when (type?.toLowerCase()) {
            "sid" -> {
                if (procedure != null) {
                    // Highlights without recentering, as not from the flight, at the event's
                    // offset.
                    showOverviewProcedureOnMap(procedure, false, false,
                            offset!!, TerminalProcedureType.SID)
                }
            }
            "star" -> {
                if (procedure != null) {
                    showOverviewProcedureOnMap(procedure, false, false,
                            offset!!, TerminalProcedureType.STAR)
                }
            }
            "approach" -> {
                if (procedure != null) {
                    showOverviewProcedureOnMap(procedure, false, false,
                            offset!!, TerminalProcedureType.APPROACH)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOverviewClosedEvent(event: OverviewClosedEvent) {
        // Clears the open flag, hides the panel, then removes the overview, its GeoJSON lines and
        // its label markers from the map.
        RuntimeModel.overviewIsOpen = false
        overviewContainer.visibility = View.GONE
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.clearProcedureOverview();})", null)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromGeoJsonLines();})", null)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromLabelMarkersOnly();})", null)
    }

    fun clearEnrouteMap() {
        // Calls mapService.clear() in the page, which is broader than the targeted clear calls
        // below.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clear();})", null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowOverviewEvent(event: ShowOverviewEvent) {
        // The !! requires procedures for every type. An unknown type draws nothing but still opens
        // the fragment below.
        when (event.type) {
            OverviewType.STAR -> {
                showStarsOnMap(event.procedures!!, event.airport)
            }
            OverviewType.SID -> {
                showSidsOnMap(event.procedures!!, event.airport)
            }
            OverviewType.APPROACH -> {
                showApproachesOnMap(event.procedures!!, event.airport)
            }
            else -> {
            }
        }
        // The fragment opens after the map call has been queued.
        showOverviewFragment(event.type, event.airport, event.procedures!!)
    }

    fun showOverviewFragment(
        type: OverviewType,
        airport: Airport,
        procedures: List<TerminalProcedure>,
    ) {
        // Sets the RuntimeModel overview flag and type, which onProcedureClickedEvent reads to
        // override the runway.
        RuntimeModel.overviewIsOpen = true
        RuntimeModel.overviewType = type
        overviewContainer.visibility = View.VISIBLE
        val fragment = OverviewFragment()
        fragment.type = type
        fragment.procedures = procedures.toMutableList()
        // The airport is set only for the three known types.
        when (type) {
            OverviewType.STAR -> fragment.airport = airport
            OverviewType.SID -> fragment.airport = airport
            OverviewType.APPROACH -> fragment.airport = airport
            else -> {
            }
        }
        // replace keeps a single overview fragment in the container.
        supportFragmentManager.beginTransaction().replace(R.id.overview_container, fragment).commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewShowRouteOnMapEvent(event: ShowRouteOnMapEvent) {
        // Handles ShowRouteOnMapEvent by drawing the event's route, fitting the view when its
        // bounds flag is true.
        showRouteOnMap(event.route, event.bounds)
    }

    fun showFixOnMap(fix: Fix, recenterAndZoom: Boolean) {
        // The smart cast in each branch makes Kotlin call the overload for that exact type. Fix
        // types other than these three do nothing.
        when (fix) {
            is Waypoint -> {
                fix.let { showFixOnMap(it, recenterAndZoom = recenterAndZoom) }
            }
            is NdbNavaid -> {
                fix.let { showFixOnMap(it, recenterAndZoom = recenterAndZoom) }
            }
            is VhfNavaid -> {
                fix.let { showFixOnMap(it, recenterAndZoom = recenterAndZoom) }
            }
            else -> {
                // nothing
            }
        }
    }

    fun showSidOnMap(
        sid: TerminalProcedure,
        recenterAndZoom: Boolean,
        fromFlight: Boolean,
        offset: Int = 0,
    ) {
        // fromFlight chooses the page's highlight call over its plain show call. Both receive
        // fixed extra arguments true, false and 0.
        val moshi = Moshi.Builder().build().adapter(TerminalProcedure::class.java)
        val sidType = moshi.toJson(sid)
        if (fromFlight) {

            myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.highlightSid(" + sidType + ",true , false, 0" + ");})", null)
        } else {
            myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showSid(" + sidType + ",true , false, 0" + ");})", null)
        }
        // The info panel is shown, and its content is then replaced with the SID fragment.
        showInfoFragment()
        val sidFragment = InfoFragmentSid()
        sidFragment.procedure = sid
        supportFragmentManager.beginTransaction()
                .replace(R.id.infoContainer, sidFragment)
                .commitAllowingStateLoss()
    }








    fun showOverviewProcedureOnMap(procedure: TerminalProcedure, recenterAndZoom: Boolean, fromFlight: Boolean, offset: Int, type : TerminalProcedureType) {
        // Clears the previous highlight first so only one procedure is highlighted. The same
        // highlightSid page call is used for every type, and the type only chooses the info
        // fragment.
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(TerminalProcedure::class.java)
        val jsonPayload = jsonAdapter.toJson(procedure)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromGeoJsonHighlight();})", null)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.highlightSid(" + jsonPayload + ", " +
                recenterAndZoom.toString() + ", " + fromFlight.toString() + ", " + offset + ");})", null)

        // The linked chart is the first chart of the procedure's airport, in the current chart
        // mode, whose procedure codes contain this identifier; it stays null when none matches.
        val linkedChart = ChartsRepo.getChartsForAirportIcaoCao(procedure.airport, RuntimeModel.chartMode).firstOrNull { it.procedureCodes!!.contains(procedure.identifier) }

        showInfoFragment()

        lateinit var infoFragmentProcedure: ProcedureInfoFragment
        // SID, STAR and APPROACH each choose their own ProcedureInfoFragment; any other type is
        // logged.
        when (type) {
            TerminalProcedureType.SID -> {
                infoFragmentProcedure = InfoFragmentSid()
            }
            TerminalProcedureType.STAR-> {
                infoFragmentProcedure = InfoFragmentStar()
            }
            TerminalProcedureType.APPROACH -> {
                infoFragmentProcedure = InfoFragmentApproach()
            }

            else -> {
                info("Hola! We have an unknown procedure here")
            }
        }
        // Procedure, offset, chart and type are set before the fragment is committed into
        // infoContainer.
        infoFragmentProcedure.procedure = procedure
        infoFragmentProcedure.offset = offset
        infoFragmentProcedure.linkedChart = linkedChart
        infoFragmentProcedure.type = type
        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, infoFragmentProcedure as Fragment).commitAllowingStateLoss()
    }

    fun highlightProcedure(procedure: TerminalProcedure, centerMap: Boolean, removeOthers: Boolean, offset: Int){
        // Sends the procedure to mapService.highlightProcedure with the centering, remove-others
        // and offset values as given.
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(TerminalProcedure::class.java)
        val jsonPayload = jsonAdapter.toJson(procedure)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService." +
                "highlightProcedure(" + jsonPayload + ", " + centerMap + " , " + removeOthers + ", " + offset + ");})", null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAirportChartEvent(event: ShowAirportChartEvent) {
        // Shows the viewer, then brings its container and the outer container to the front so the
        // chart covers the map.
        chartViewContainer.visibility = View.VISIBLE
        chartViewContainer.bringToFront()
        chartViewAndOtherContainer.bringToFront()
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseChartViewerEvent(event: CloseChartViewerEvent) {
        // Only hides the viewer; the fragment stays added for the next chart.
        chartViewContainer.visibility = View.GONE
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowSidOnMapEvent(event: ShowSidOnMapEvent) {
        // Route panel SIDs are highlighted with recentering, as not from the flight, at offset 0.
        showOverviewProcedureOnMap(event.sid, true, false, 0, TerminalProcedureType.SID)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowApproachOnMapEvent(event: ShowApproachOnMapEvent) {
        // Same as onShowSidOnMapEvent, for approaches.
        showOverviewProcedureOnMap(event.approach, true, false, 0, TerminalProcedureType.APPROACH)
    }

    fun showApproachOnMap(approach: TerminalProcedure, recenterAndZoom: Boolean, fromFlight: Boolean) {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(TerminalProcedure::class.java)
        val jsonPayload = jsonAdapter.toJson(approach)

        // fromFlight picks highlightApproach; otherwise showApproach. Both get true, false and 0.
        if(fromFlight) {
            myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.highlightApproach(" + jsonPayload + "," +
                    "true , false, 0" + ");})", null)
        }else{
            myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showApproach(" + jsonPayload + "," +
                    "true , false, 0" + ");})", null)
        }

        // Shows the panel and swaps in the approach info fragment.
        showInfoFragment()
        val approachInfoFragment = InfoFragmentApproach()
        approachInfoFragment.procedure = approach
        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, approachInfoFragment).commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowStarOnMapEvent(event: ShowStarOnMapEvent) {
        // Same as onShowSidOnMapEvent, for STARs.
        showOverviewProcedureOnMap(event.star, true, false, 0, TerminalProcedureType.STAR)
    }

    fun showAirwaySegmentOnMap(airwaySegment: AirwaySegment, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(AirwaySegment::class.java)
        val jsonPayload = jsonAdapter.toJson(airwaySegment)

        // recenterAndZoom goes to the page as a JS boolean.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showAirwaySegment(" + jsonPayload +
                "," + recenterAndZoom + ");})", null)

        // The info panel is shown before its content is replaced.
        showInfoFragment()
        val airwayInfoFragment = InfoFragmentAirwaySegment()
        airwayInfoFragment.airwaySegment = airwaySegment
        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, airwayInfoFragment).commitAllowingStateLoss()
    }

    fun showHoldingPatternOnMap(holdingPattern: HoldingPattern, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(HoldingPattern::class.java)
        val jsonPayload = jsonAdapter.toJson(holdingPattern)

        // Same steps as showAirwaySegmentOnMap, for a holding pattern.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showHoldingPattern(" + jsonPayload +
                "," + recenterAndZoom + ");})", null)

        showInfoFragment()
        val holdingPatternInfoFragment = InfoFragmentHoldingPattern()
        holdingPatternInfoFragment.holdingPattern = holdingPattern
        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, holdingPatternInfoFragment).commitAllowingStateLoss()
    }

    fun showRouteSegmentOnMap(routeSegment: RouteSegment, recenterAndZoom: Boolean) {
        // Here the fragment is committed first and the map call is sent afterwards.
        showInfoFragment()
        val routeSegmentInfoFragment = InfoFragmentRouteSegment()
        routeSegmentInfoFragment.routeSegment = routeSegment
        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, routeSegmentInfoFragment).commitAllowingStateLoss()

        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(RouteSegment::class.java)
        val jsonPayload = jsonAdapter.toJson(routeSegment)

        // Draws the segment with showSegment, recentering if asked.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showSegment(" + jsonPayload + ", " + recenterAndZoom + ");})", null)
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChartWasRemovedFromPinboardEvent(event: ChartWasRemovedFromPinboardEvent) {
        // Nothing changes without a pinboard. Otherwise the chart is removed, the container size
        // updated and the fragment refreshed.
        val pinboard = CurrentFlight.pinboard
        if (pinboard != null) {
            pinboard.remove(event.chart)
            togglePinboardContainer(pinboard)
            pinboardFragment.updatePinboard()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChartWasAddedToPinboardEvent(event: ChartWasAddedToPinboardEvent) {
        val pinboard = CurrentFlight.pinboard
        if (pinboard != null) {
            // Same steps as removal: update the pinboard, then the container margin, then the
            // fragment.
            pinboard.add(event.chart)
            togglePinboardContainer(pinboard)
            pinboardFragment.updatePinboard()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowFlightMakerEvent(event: ShowFlightMakerEvent) {
        // Opens the new-flight pop-up.
        showNewFlightPopup()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowSimBriefEvent(event: ShowSimBriefEvent) {
        // Opens the SimBrief pop-up.
        showSimBriefPopup()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRouteItemLongClickedEvent(event: RouteItemLongClickedEvent) {
        // Opens the route item pop-up at the long-press point.
        showRoutePopup(event.position, event.item)
    }


    /**
     * Same pop-up pattern, placed at the point, carrying the route item; no try/catch.
     */
    fun showRoutePopup(point: Point, listItem : RouteListItem) {
        val ft = supportFragmentManager.beginTransaction()
        var prev: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialogFragment = RouteItemPopUpFragment()
        dialogFragment.x = point.x
        dialogFragment.y = point.y
        dialogFragment.item = listItem
        dialogFragment.show(ft, "dialog")
    }



    /**
     * Places the layer pop-up at the given point.
     */
    fun showMapLayerPopup(point: Point) {
        val ft = supportFragmentManager.beginTransaction()
        var prev: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialogFragment = MapLayerPopUpFragment()
        dialogFragment.x = point.x
        dialogFragment.y = point.y
        dialogFragment.show(ft, "dialog")
    }


    /**
     * Same pop-up pattern, placed at the point, with the current filter preselected.
     */
    fun showSearchFilterPopup(filterType: ChartFilterType, point: Point) {
        val ft = supportFragmentManager.beginTransaction()
        var prev: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialogFragment = SearchFilterPopUpFragment()
        dialogFragment.x = point.x
        dialogFragment.y = point.y
        dialogFragment.selectedFilter = filterType
        dialogFragment.show(ft, "dialog")
    }

    /**
     * Opens the start of new-flight creation with the shared pattern.
     */
    fun showNewRoutePopUp() {
        val ft = supportFragmentManager.beginTransaction()
        var prev: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialogFragment = NewFlightStartPopUpFragment()
        dialogFragment.show(ft, "dialog")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEditCurrentFlightEvent(event: EditCurrentFlightEvent) {
        // Handles EditCurrentFlightEvent by opening the flight editor pop-up.
        showEditFlightFragment()
    }


    /**
     * Same pop-up pattern, with no extra data set on the fragment.
     */
    fun showEditFlightFragment() {
        val ft = supportFragmentManager.beginTransaction()
        var prev: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialogFragment = EditFlightFragment()
        dialogFragment.show(ft, "dialog")
    }


    fun showSettingsPopup() {
        // Same pop-up pattern; exceptions are swallowed, so a failure shows nothing.
        try {
            val ft = supportFragmentManager.beginTransaction()
            var prev: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)
            val dialogFragment = SettingsPopUpFragment()
            dialogFragment.show(ft, "dialog")
        } catch (e: Exception) {}
    }


    fun showNewFlightPopup() {
        // Same as showSettingsPopup, for the new-flight pop-up.
        try {
            val ft = supportFragmentManager.beginTransaction()
            var prev: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)
            val dialogFragment = NewFlightPopUpFragment()
            dialogFragment.show(ft, "dialog")
        } catch (e: Exception) {}

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMapLongClickEvent(event: MapLongClickEvent) {
        // The press carries both map coordinates and screen pixels; the pixels are converted to
        // Int for placing the pop-up.
        val lo = event.longPressObject
        showGeoSearchPopup(lo.clickLat, lo.clickLng, lo.clickX.toInt(), lo.clickY.toInt())

    }





    fun showGeoSearchPopup(latitude: Double, longitude: Double, xPos: Int, yPos: Int) {
        // Draws a search circle of 5 before searching. The request radius is also 5, so the two
        // values must change together.
        showSearchCircleOnMap(latitude, longitude, 5.0)
        // The geo search runs in the background with radius, latitude and longitude in the body.
        task {
            val body = mapOf(
                    "radius" to 5,
                    "latitude" to latitude,
                    "longitude" to longitude
            )
            JaltetixApiV2.geoSearch(body)
        } successUi { superSearchResponse: SuperSearchResponse? ->

            if (superSearchResponse == null) return@successUi
            // With a response, the search results pop-up opens at the press point using the shared
            // pattern.
            val ft = supportFragmentManager.beginTransaction()
            val prev = supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)

            // Create and show the dialog.
            val newFragment = GeoSearchFragment()
            newFragment.superResponse = superSearchResponse
            newFragment.x = xPos
            newFragment.y = yPos
            newFragment.show(ft, "dialog")
        }
    }

    fun showFavoritesPopup() {
        // Loads favorites in the background and keeps only ICAOs found in RuntimeModel.airports,
        // in the order they came.
        task {
            JaltetixApi.favoritesApi()
        } successUi { favorites: List<Favorite>? ->
            var favoriteList: MutableList<ChartAirport> = mutableListOf()
            favorites?.forEach {
                val airport = RuntimeModel.airports[it.icao]
                if (airport != null) {
                    favoriteList.add(airport)
                }
            }

            // The pop-up is anchored at the favorites button; errors skip the pop-up without
            // notice.
            val point = favoritesButton.position()
            try {
                val ft = supportFragmentManager.beginTransaction()
                val prev = supportFragmentManager.findFragmentByTag("dialog")
                if (prev != null) {
                    ft.remove(prev)
                }
                ft.addToBackStack(null)

                // Create and show the dialog.
                val newFragment = FavoritesPopUpFragment()
                newFragment.favoriteList = favoriteList
                newFragment.x = point.x
                newFragment.y = point.y
                newFragment.show(ft, "dialog")
            } catch (e: Exception) {
                return@successUi
            }
        }
    }

    fun showSimBriefPopup() {
        // Opens the SimBrief pop-up with the shared pattern; errors are swallowed.
        try {
            val ft = supportFragmentManager.beginTransaction()
            val prev = supportFragmentManager.findFragmentByTag("dialog")
            if (prev != null) {
                ft.remove(prev)
            }
            ft.addToBackStack(null)

            // Create and show the dialog.
            val newFragment = SimbriefPopUpFragment()
            newFragment.show(ft, "dialog")
        } catch (e: Exception) {
            return
        }
    }

    fun showAirwayOnMap(airway: Airway, recenterAndZoom: Boolean) {
        // Draws the airway, recentering if asked, then fills the info panel; panel errors are
        // swallowed.
        val moshi = Moshi.Builder()
                .build()
        val airwayAdapter = moshi.adapter(Airway::class.java)
        val json = airwayAdapter.toJson(airway)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showAirway(" + json + "," + recenterAndZoom + ");})",null)
        try {
            showInfoFragment()
            val fragment = InfoFragmentAirway()
            fragment.airway = airway

            supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
        } catch (e: Exception) {
            return
        }
    }

    fun showFixOnMap(vhfNavaid: VhfNavaid, recenterAndZoom: Boolean) {
        // Clears markers and polygons first so only this navaid's marker stays, then draws it and
        // shows its info.
        clearMapFromMarkersAndPolygons()
        val moshi = Moshi.Builder()
                .build()
        val vhfNavaidAdapter = moshi.adapter(VhfNavaid::class.java)
        val json = vhfNavaidAdapter.toJson(vhfNavaid)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showNavaid(" + json + ","+ recenterAndZoom + ");})",null)
        showInfoFragment()
        val fragment = InfoFragmentVhfNavaid()
        fragment.navaid = vhfNavaid

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    fun showFixOnMap(ndbNavaid: NdbNavaid, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder()
                .build()
        val ndbNavaidAdapter = moshi.adapter(NdbNavaid::class.java)
        val json = ndbNavaidAdapter.toJson(ndbNavaid)
        // Same as the VHF overload, for NDB navaids.
        clearMapFromMarkersAndPolygons()
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showNavaid(" + json + "," + recenterAndZoom +");})",null)
        showInfoFragment()
        val fragment = InfoFragmentNdbNavaid()
        fragment.navaid = ndbNavaid

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    fun showFixOnMap(waypoint: Waypoint, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder()
                .build()
        val waypointAdapter = moshi.adapter(Waypoint::class.java)
        val json = waypointAdapter.toJson(waypoint)
        // Same clear-then-draw steps, using the page's showWaypoint call.
        clearMapFromMarkersAndPolygons()
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showWaypoint(" + json + "," + recenterAndZoom +");})",null)
        showInfoFragment()
        val fragment = InfoFragmentWaypoint()
        fragment.waypoint = waypoint

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    fun showAirportOnMap(airport: Airport?, recenterAndZoom: Boolean) {
        // A null airport returns at once. Unlike the fix overloads, existing markers stay on the
        // map.
        if (airport == null) return
        val moshi = Moshi.Builder()
                .build()
        val airportAdapter = moshi.adapter(Airport::class.java)
        val json = airportAdapter.toJson(airport)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showAirport(" + json + ","+ recenterAndZoom + ");})",null)
        val fragment = InfoFragmentAirport()
        fragment.airport = airport

        // The fragment is committed before the panel is made visible.
        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
        showInfoFragment()
    }

    fun showControlledAirspaceOnMap(controlledAirspace: ControlledAirspace, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder()
                .build()
        val controlledAirspaceAdapter = moshi.adapter(ControlledAirspace::class.java)
        val json = controlledAirspaceAdapter.toJson(controlledAirspace)
        // Draws the airspace, recentering if asked, then fills the info panel.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showControlledAirspace(" + json + "," + recenterAndZoom + ");})",null)
        showInfoFragment()
        val fragment = InfoFragmentControlledAirspace()
        fragment.controlledAirspace = controlledAirspace

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    fun showFlightInformationRegionOnMap(flightInformationRegion: FlightInformationRegion, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder()
                .build()
        val flightInformationRegionAdapter = moshi.adapter(FlightInformationRegion::class.java)
        val json = flightInformationRegionAdapter.toJson(flightInformationRegion)
        // Same as showControlledAirspaceOnMap, for a flight information region.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showFlightInformationRegion(" + json + "," + recenterAndZoom + ");})",null)
        showInfoFragment()
        val fragment = InfoFragmentFirUir()
        fragment.flightInformationRegion = flightInformationRegion

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    fun showRestrictiveAirspaceOnMap(restrictiveAirspace: RestrictiveAirspace, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder()
                .build()
        val restrictiveAirspaceAdapter = moshi.adapter(RestrictiveAirspace::class.java)
        val json = restrictiveAirspaceAdapter.toJson(restrictiveAirspace)
        // Same steps, for a restrictive airspace.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showRestrictiveAirspace(" + json + "," + recenterAndZoom + ");})",null)
        showInfoFragment()
        val fragment = InfoFragmentRestrictiveAirspace()
        fragment.restrictiveAirspace = restrictiveAirspace

        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, fragment).commitAllowingStateLoss()
    }

    fun showSearchCircleOnMap(latitude: Double?, longitude: Double?, range: Double?) {
        // Hiding the info panel also clears markers, polygons and lines. The old circle is removed
        // before the new one is drawn.
        hideInfoFragment()
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromSearchCircleOnly();})",null)
        // The page call takes the range first, then latitude, then longitude.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showSearchCircle(" + range + "," + latitude + "," + longitude + ");})",null)
    }

    /**
     * Removes only the procedure markers from the map.
     */
    fun clearMapFromProcedureMarkersOnly() {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromProcedureMarkersOnly();})",null)
    }

    /**
     * Removes only the search circle.
     */
    fun clearMapFromSearchCircleOnly() {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromSearchCircleOnly();})",null)
    }

    /**
     * Removes only the GeoJSON highlight.
     */
    fun clearMapFromGeoJsonHighlight() {
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromGeoJsonHighlight();})",null)
    }

    fun hideInfoFragment() {
        infoContainer.visibility = View.GONE
        infoContainer.isClickable = false
        // Hiding the panel also clears markers, polygons and lines; showInfoFragment clears
        // nothing.
        clearMapFromMarkersAndPolygonsAndLines()
    }

    fun showInfoFragment() {
        // Makes the panel visible and clickable again so it takes touches.
        infoContainer.visibility = View.VISIBLE
        infoContainer.isClickable = true
    }

    fun clearTrafficOnMap() {
        // Tells the page to hide the traffic position.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.hideTrafficPosition();})", null)
    }

    fun setMapTheme(theme: Int) {
        // The theme is sent as an int: switchTheme sends 1 for night and 0 for day.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.setTheme(" + theme + ");});", null)
    }

    fun setMapType(type: Int) {
        // The map type is sent as an int; switchLayer sends 1, 0 or 2.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.setMapType(" + type + ");});", null)
    }

    fun recenterMap(latLng: LatLng) {
        // Latitude goes first, then longitude.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.recenterMap(" + latLng.latitude + "," + latLng.longitude + ");});", null)
    }

    fun addLegMarker(title: String, coordinates: List<List<Double>>, type: String, fixLast: Boolean) {
        val moshi = Moshi.Builder().build()
        // Coordinates become a JSON array of arrays.
        val coordinatesAdapter = moshi.adapter<List<List<Double>>>(Types.newParameterizedType(List::class.java, List::class.java))
        val coordinatesString = coordinatesAdapter.toJson(coordinates)
        // Title and type are written as JSON string literals so quotes in them stay inside the string
        val stringAdapter = moshi.adapter(String::class.java)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.addLegMarker(" + stringAdapter.toJson(title) + ", " + coordinatesString + ", " + stringAdapter.toJson(type) + ", " + fixLast + ");});", null)
    }

    fun clearMapFromMarkersAndPolygons() {
        // Removes markers and polygons, but not lines.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromMarkersAndPolygons();});", null)
    }

    fun clearMapFromMarkersAndPolygonsAndLines() {
        // Removes markers, polygons and lines through the component's own call.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.clearMapFromMarkersPolygonsAndLines();});", null)
    }

    fun checkSubscription() {
        // Any subscription of type "charts" counts as active. No match, or a failed request, turns
        // on demo mode.
        task {
            JaltetixApi.subscriptionTask()
        } successUi { subscriptions: List<Subscription>? ->
            var hasSubscription = false
            subscriptions?.forEach {
                if (it.type == "charts") {
                    hasSubscription = true
                }
            }
            // The result is stored before demo mode is decided.
            RuntimeModel.hasSubscription = hasSubscription
            if (!hasSubscription) enableDemoMode()
        } failUi {
            // A failed request is treated the same as having no subscription.
            enableDemoMode()
        }
    }


    //    The activity is carrying the Webview.



    fun enableDemoMode() {
        // Restricts the map area in the page, then shows a red banner for 10 seconds.
        restrictEnrouteArea()
        Sneaker.with(this)
                .setTitle("Demo Mode", R.color.white)
                .setMessage("We could not find an active subscription. You are now in demo mode. Map area is restricted to the area between 'NZWN' and 'YBBN' airports. Jeppesen charts are also restricted to airports 'NZWN and 'YBBN' ", R.color.white)
                .setDuration(10_000)
                .autoHide(true)
                .setHeight(dip(40))
                .setIcon(R.drawable.ic_error, R.color.white, false)
                .sneak(R.color.red_btn_bg_pressed_color)
    }

    fun restrictEnrouteArea() {
        // Tells the page to limit the en-route area.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {" +
                "window.NGCharts.component.restrictEnrouteArea();})", null)
    }

    fun unlockEnrouteArea() {
        // Tells the page to lift the en-route area limit.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {" +
                "window.NGCharts.component.unlockEnrouteArea();})", null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHideInfoFragmenrtEvent(event: HideInfoFragmentEvent)
    {
        // Hides the info panel, which also clears its map drawings.
        hideInfoFragment()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(InterruptedException::class)
    fun onMapEvent(event: MapEvent) {
        // Runs a quick search at the tapped point using the current map level.
        model.makeQuickSearch(event.latLng.latitude, event.latLng.longitude, level = RuntimeModel.mapLevel)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFmsAirportInteractionEvent(event: FmsAirportInteractionEvent) {
        // Results from a quick search do not recenter the map; direct interactions do. The same
        // rule applies to all the handlers below.
        showAirportOnMap(event.airport,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHoldingPatternInteractionEvent(event: HoldingPatternInteractionEvent) {
        showHoldingPatternOnMap(event.holdingPattern,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNdbNavaidInteractionEvent(event: NdbNavaidInteractionEvent) {
        showFixOnMap(event.ndbNavaid,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVhfNavaidInteractionEvent(event: VhfNavaidInteractionEvent) {
        showFixOnMap(event.vhfNavaid,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFixInteractionEvent(event: FixInteractionEvent) {
        showFixOnMap(event.fix,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onControlledAirspaceInteractionEvent(event: ControlledAirspaceInteractionEvent) {
        showControlledAirspaceOnMap(event.controlledAirspace,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFirInteractionEvent(event: FirInteractionEvent) {
        showFlightInformationRegionOnMap(event.flightInformationRegion,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRestrictiveAirspaceInteractionEvent(event: RestrictiveAirspaceInteractionEvent) {
        showRestrictiveAirspaceOnMap(event.restrictiveAirspace,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAirwaySegmentInteractionEvent(event: AirwaySegmentInteractionEvent) {
        showAirwaySegmentOnMap(event.airwaySegment,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRouteSegmentInteractionEvent(event: RouteSegmentInteractionEvent) {
        showRouteSegmentOnMap(event.routeSegment,!event.triggeredByQuickSearch)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAirwayInteractionEvent(event: AirwayInteractionEvent) {
        showAirwayOnMap(event.airway,!event.triggeredByQuickSearch)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowEmptyRouteEvent(event: ShowEmptyRouteEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCreateNewFlightEvent(event: CreateNewFlightEvent) {
        showNewRoutePopUp()
    }

    fun switchLayer(layer: MapLayerType) {
        // WORLD keeps the previous mapLevel, which quick searches go on using.
        RuntimeModel.mapLayer = layer
        when (layer) {
            MapLayerType.LOW -> {
                // LOW sets the button text, the LOW level and map type 1.
                layerChangeButton.text = "Low Enroute"
                RuntimeModel.mapLevel = MapLevel.LOW
                setMapType(1)
            }
            MapLayerType.HIGH -> {
                layerChangeButton.text = "High Enroute"
                RuntimeModel.mapLevel = MapLevel.HIGH
                setMapType(0)
            }
            MapLayerType.WORLD -> {
                // WORLD sets map type 2.
                layerChangeButton.text = "World Map"
                setMapType(2)
            }
        }
    }

    fun highlightProcedure(sidToHighlight: TerminalProcedure, something: Boolean) {
    }


    fun switchTheme() {
        // Flips the theme, updates the icon and posts MapThemeChangedEvent, which this activity
        // also handles to redraw the route and overlay.
        if (RuntimeModel.mapTheme == MapThemeType.DAY) {
            setMapTheme(1)
            RuntimeModel.mapTheme = MapThemeType.NIGHT
            themeChangeButton.setImageResource(R.drawable.moon_icon)
            EventBus.getDefault().post(MapThemeChangedEvent(MapThemeType.NIGHT))
        } else {
            setMapTheme(0)
            RuntimeModel.mapTheme = MapThemeType.DAY
            themeChangeButton.setImageResource(R.drawable.sun_icon)
            EventBus.getDefault().post(MapThemeChangedEvent(MapThemeType.DAY))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewZoomLevelEvent(event: NewZoomLevelEvent) {
        // Keeps the latest zoom level in the view model.
        model.mapZoomLevel = event.zoomLevel
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRouteFailedEvent(event: RouteFailedEvent) {

        // Shows a short toast, then unloads the flight.
        val toast = Toast.makeText(this, "The flight could not be loaded, please try again", Toast.LENGTH_SHORT);
        toast.show()

        // Posting from the main thread runs onUnloadFlightEvent right away, before the reset
        // below.
        EventBus.getDefault().post(UnloadFlightEvent())
        CurrentFlight.reset()
        CurrentFlight.loaded = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrafficEvent(trafficEvent: TrafficEvent) {
        // isFirstTimeTraffic starts true, and a TrafficStoppedEvent sets it again. The follow
        // button is toggled on only for the first traffic update of each stream.
        if (isFirstTimeTraffic) {
            // The follow button is enabled once per traffic stream.
            myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {" +
                    "window.NGCharts.component.toggleFollowButton(true);})", null)
            isFirstTimeTraffic = false
        }
        showTrafficOnMap(trafficEvent.traffic)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTrafficStoppedEvent(trafficStoppedEvent: TrafficStoppedEvent) {
        // Shows the no-simulator toast only when the stop came from an error.
        if (trafficStoppedEvent.isError) {
            showNoSimDetectedToast()
        }
        // Stops the pulse, hides traffic, and re-arms the follow-button flag for the next stream.
        stopAnimateTrafficButton()
        clearTrafficOnMap()
        isFirstTimeTraffic = true
    }

    fun animateTrafficButton() {
        // Animates from 0 to 1 over 1000 ms, reversing and repeating forever, until
        // stopAnimateTrafficButton cancels it.
        val pink = resources.getColor(R.color.colorAccent)
        colorAnim = ObjectAnimator.ofFloat(0f, 1f)
        colorAnim!!.addUpdateListener { animation ->
            val animationValue = animation.animatedValue as Float
            // At value 0.5, scale is 1 − 0.5/16 = 0.96875. The button shrinks to at least 0.9375.
            val scale = 1f - animationValue / 16f
            trafficButton.scaleX = scale
            trafficButton.scaleY = scale
            // Alpha goes from 1 down to 0 while the value goes up.
            val alpha = 1 - animationValue
            trafficButton.alpha = alpha
            // The tint's alpha is the accent's alpha times the factor: for an opaque color at 0.5,
            // 255 × 0.5 = 127.5 rounds to 128.
            val animatedColor = adjustAlpha(pink, alpha)
            trafficButton.setColorFilter(animatedColor, PorterDuff.Mode.SRC_ATOP)
        }

        colorAnim!!.interpolator = AccelerateDecelerateInterpolator()
        colorAnim!!.duration = 1000
        colorAnim!!.repeatMode = ValueAnimator.REVERSE
        colorAnim!!.repeatCount = ValueAnimator.INFINITE
        colorAnim!!.start()
    }

    fun adjustAlpha(color: Int, factor: Float): Int {
        // Only alpha changes; red, green and blue stay the same.
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    fun stopAnimateTrafficButton() {
        if (colorAnim != null) {
            // Ends the animation, then puts the tint, scale and alpha back to their resting
            // values.
            colorAnim!!.cancel()
            colorAnim!!.end()
        }
        trafficButton.colorFilter = null
        trafficButton.scaleX = 1f
        trafficButton.scaleY = 1f
        trafficButton.alpha = 1f
    }

    private fun showNoSimDetectedToast() {
        // Short toast shown when traffic stopped with an error.
        Toast.makeText(this, "Cannot detect running simulator", Toast.LENGTH_SHORT).show()
    }

    private fun showTrafficOnMap(traffic: Traffic) {
        val moshi = Moshi.Builder().build()
        val jsonArrayAdapter = moshi.adapter(Traffic::class.java)
        val json = jsonArrayAdapter.toJson(traffic)
        // Sends the traffic JSON to the page's showTrafficPosition.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {" +
                "window.NGCharts.component.showTrafficPosition($json);})", null)
    }

    fun updateAutoLockBehavior() {
        // With auto-lock disabled, the screen stays on and the keyguard is dismissed; otherwise
        // both flags are cleared.
        if (Settings.isDisableAutoLock){
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
    }

    /*
    Wraps the base context with ViewPump so view inflation can be intercepted
     */
    override fun attachBaseContext(newBase: Context) {
        // ViewPump wraps the base context before the superclass attaches it.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    fun addLegMarker(title: String, coordinates: String, tooltip: String) {
    }

}
