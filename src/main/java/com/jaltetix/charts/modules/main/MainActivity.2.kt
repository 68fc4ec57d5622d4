package com.jaltetix.charts.modules.main

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.squareup.moshi.Moshi
import com.jaltetix.charts.R
import com.jaltetix.charts.events.map.MapThemeChangedEvent
import com.jaltetix.charts.events.map.OverviewClosedEvent
import com.jaltetix.charts.events.route.FlightWasLoadedEvent
import com.jaltetix.charts.events.route.FlightWasOpenedEvent
import com.jaltetix.charts.events.route.NewRouteLoadedEvent
import com.jaltetix.charts.events.route.UnloadFlightEvent
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.flights.Pinboard
import com.jaltetix.charts.modules.login.LoginActivity
import com.jaltetix.charts.modules.main.fragments.flights.OpenFlightsFragment
import com.jaltetix.charts.modules.main.fragments.loader.LoaderFragment
import com.jaltetix.charts.modules.main.fragments.pinboard.PinboardFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.ClearRouteFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.RoutePanelFragment
import com.jaltetix.charts.modules.main.fragments.supersearch.SuperSearchFragment
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.ChartMode
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.singletons.Settings
import net.cachapa.expandablelayout.ExpandableLayout
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.singleTop

class MainActivity : AppCompatActivity(), AnkoLogger {

    /* ################################################################################################################
    # Class variables
    ################################################################################################################ */

    lateinit var pinboardFragment: PinboardFragment
    lateinit var chartsButton: RelativeLayout
    lateinit var myWebView: WebView
    private lateinit var routePanelFragment: RoutePanelFragment
    private lateinit var superSearchFragment: SuperSearchFragment
    lateinit var chartListContainer: RelativeLayout
    private lateinit var superSearchContainer: RelativeLayout
    lateinit var layerChangeButton: TextView
    lateinit var topFlightNameTextView: TextView
    private lateinit var pinboardContainer: RelativeLayout

    /* ################################################################################################################
    # Network
    ################################################################################################################ */

    fun updateChartAirports() {
        // Airports are keyed by ICAO identifier. A null identifier throws, and when identifiers
        // repeat the last airport wins. With no airports, the user is sent back to login and this
        // activity finishes.
        ChartsRepo.airports?.let {
            RuntimeModel.airports = it.associateBy { v -> v.icaoAirportIdentifier!! }
        } ?: kotlin.run {
            startActivity(intentFor<LoginActivity>().singleTop())
            finish()
        }
    }

    fun updateCycle() {
        ChartsRepo.cycle?.let {
            /* Save cycle */
            RuntimeModel.cycle = Integer.parseInt(it.cycle)

            /* Save mapCycle */
            RuntimeModel.mapCycle = it.id
        } ?: kotlin.run {
            // With no cycle, the user is sent back to login and this activity finishes.
            startActivity(intentFor<LoginActivity>().singleTop())
            finish()
        }
    }

    /* ################################################################################################################
    # Fragments
    ################################################################################################################ */

    fun showLoaderFragment() {
        try {
            val ft = supportFragmentManager.beginTransaction()
            // The loader, clear-route and open-flights dialogs share the "dialog" tag. Removing
            // any existing one first keeps only one of them showing.
            supportFragmentManager.findFragmentByTag("dialog")?.let { ft.remove(it) }
            ft.addToBackStack(null)
            val dialogFragment = LoaderFragment()
            // Any exception while showing is swallowed, so the loader is simply not shown.
            dialogFragment.show(ft, "dialog")
        } catch (e: Exception) {
        }
    }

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
        // A theme change redraws the current route, then re-applies any overlay chart the map
        // reports.
        CurrentFlight.routeForDisplay?.let { showRouteOnMap(it, false) }
        myWebView.evaluateJavascript("window.NGCharts.component.getChartOverlayImage();") {
            // The JavaScript result is the text "null" when there is no overlay chart, so that
            // case is checked as well as a Kotlin null.
            if (it != null && it != "null") {
                // The script result arrives as a JSON string literal, so the outer quotes are cut
                // and backslashes removed before Moshi parses it, e.g. "\"{\\\"id\\\":1}\""
                // becomes {"id":1}.
                val parsed = it.substring(1, it.length - 1).replace("\\", "")
                val moshi = Moshi.Builder().build()
                val adapter = moshi.adapter(Chart::class.java)
                val chart = adapter.fromJson(parsed)
                chart?.let { showOverlayChartOnMap(it) }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFlightWasOpenedEvent(event: FlightWasOpenedEvent) {
        onOverviewClosedEvent(OverviewClosedEvent())
        showLoaderFragment()
        val flightToBeOpened = event.flight
        // Only the flight assignment runs in the background task. Everything in successUi runs on
        // the main thread after it finishes.
        task {
            CurrentFlight.flight = flightToBeOpened
        }.successUi {
            CurrentFlight.getRoutePanelList(flightToBeOpened)
            // With no route list, the flight is not marked loaded, no pinboard is built and
            // FlightWasLoadedEvent is not posted.
            CurrentFlight.routeList?.let {
                CurrentFlight.loaded = true
                val pinboard = Pinboard()
                // If the pinboard fetch returns null, an empty Pinboard is still stored and shown.
                ChartsRepo.getPinboardForFlight(CurrentFlight.flight.id!!)?.airports?.let { airports ->
                    for (airport in airports) {
                        when (airport.role) {
                            "Origin" -> pinboard.originIcao = airport.icao
                            "Destination" -> pinboard.destinationIcao = airport.icao
                            "Alternate" -> pinboard.alternateIcaos.add(airport.icao)
                            else -> info("Error in fetched pinboard response, yo!")
                        }

                        // Collect the pinned charts for the airport
                        val airportCharts = ChartsRepo.getChartsForAirportIcao(airport.icao)
                        // Every pinboard airport gets its own list, even one whose chart ids match
                        // nothing. Ids are matched against chart file names, and ids with no match
                        // are dropped.
                        pinboard.charts[airport.icao] = mutableListOf()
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

                pinboardFragment.updatePinboard()

                // This is posted only after CurrentFlight.pinboard is set and the fragment is
                // refreshed, so subscribers see the new pinboard.
                EventBus.getDefault().post(FlightWasLoadedEvent())
            }
        }.failUi { it.printStackTrace() }
    }

    private fun togglePinboardContainer(pinboard: Pinboard) {
        // An empty pinboard is pushed out of view with a bottom margin of -60dp. A non-empty one
        // gets zero margins.
        if (pinboard.listItems.isNotEmpty())
            setMargins(pinboardContainer, 0, 0, 0, 0)
        else
            setMargins(pinboardContainer, 0, 0, 0, -dip(60))

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewRouteLoadedEvent(event: NewRouteLoadedEvent) {
        routePanelFragment.setRoutePanelList(event.routeList, event.isNewFlight)
        /* Set top flight name textView text */
        if (RuntimeModel.isTablet(this))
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
        showMapLayerPopup(layerChangeButton.position())
    }

    fun initRoutePanel() {
        routePanelFragment = RoutePanelFragment()
        // commitAllowingStateLoss lets this run after state is saved, but the change may be lost
        // on restore.
        supportFragmentManager.beginTransaction().replace(R.id.route_panel_container_layout, routePanelFragment).commitAllowingStateLoss()
    }

    fun initSuperSearch() {
        superSearchFragment = SuperSearchFragment()
        // This uses add rather than replace, so each call stacks another SuperSearchFragment in
        // the container.
        supportFragmentManager.beginTransaction().add(R.id.super_search_container_layout, superSearchFragment).commitAllowingStateLoss()
    }

    fun onSearchButtonClicked() {
        // Raising the search container's elevation above the chart list draws it on top.
        chartListContainer.elevation = 0f
        superSearchContainer.elevation = 1f
        superSearchContainer.visibility = View.VISIBLE
        showSoftKeyboard(superSearchFragment.searchView)
    }

    fun showSoftKeyboard(view: View) {
        // The keyboard is requested only when the view actually takes focus.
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
            // HIDE_IMPLICIT_ONLY hides the keyboard only if it was opened implicitly, as
            // showSoftKeyboard does.
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_IMPLICIT_ONLY)
        } catch (e: Exception) {
        }
    }

    fun onOpenFlightsButtonClicked() {
        val ft = supportFragmentManager.beginTransaction()
        supportFragmentManager.findFragmentByTag("dialog")?.let { ft.remove(it) }
        ft.addToBackStack(null)
        val dialogFragment = OpenFlightsFragment()
        dialogFragment.show(ft, "dialog")
    }

    fun expandRoutePanel() {
        findViewById<ExpandableLayout>(R.id.expandable_layout)?.apply {
            expand()
            info("opening routeview")
        }
    }

    fun onExpandButtonClicked() {
        findViewById<ExpandableLayout>(R.id.route_panel_detail)?.toggle()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnloadFlightEvent(event: UnloadFlightEvent) {
        unloadFlight()
        topFlightNameTextView.text = ""
    }

    fun unloadFlight() {
        findViewById<ExpandableLayout>(R.id.expandable_layout)?.apply { collapse() }
        // The chart mode returns to the mode chosen in Settings.
        RuntimeModel.chartMode = if (Settings.isCaoMode) ChartMode.CAO else ChartMode.STANDARD
        findViewById<ExpandableLayout>(R.id.route_panel_detail)?.apply { collapse() }

        CurrentFlight.reset()
        CurrentFlight.loaded = false

        // The charts button fades out over 250 ms and is then set to GONE.
        chartsButton.animate().alpha(0f).withEndAction {
            chartsButton.visibility = View.GONE
        }.setDuration(250)

        myWebView.evaluateJavascript("window.NGCharts.component.mapService.clearMapFromFlightRelatedObjects()", null)
    }

    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // This cast throws if the view's parent is not a LinearLayout.
        val p : LinearLayout.LayoutParams = view.layoutParams as LinearLayout.LayoutParams
        p.setMargins(left, top, right, bottom)
        p.weight = 1F
        view.requestLayout()
    }

    private fun initPinboard() {
        pinboardFragment = PinboardFragment.newInstance()
        supportFragmentManager.beginTransaction().add(R.id.pinboard_container, pinboardFragment).commitAllowingStateLoss()
    }

}
