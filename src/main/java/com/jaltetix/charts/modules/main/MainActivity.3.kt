package com.jaltetix.charts.modules.main

import android.graphics.Point
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.jaltetix.charts.R
import com.jaltetix.charts.events.charts.ShowOverlayChartOnMapEvent
import com.jaltetix.charts.events.route.RunwaysButtonClickedEvent
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.modules.main.chartviewer.events.OpenChartListEvent
import com.jaltetix.charts.modules.main.chartviewer.fragments.AirportChartListFragment
import com.jaltetix.charts.modules.main.chartviewer.fragments.ChartViewerFragment
import com.jaltetix.charts.modules.main.fragments.filtering.FilterPopUpFragment
import com.jaltetix.charts.modules.main.fragments.filtering.ProcedureFilterItem
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.MapThemeType
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.webview.NativeAppBinding
import com.squareup.moshi.Moshi
import nl.komponents.kovenant.android.stopKovenant
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger

class MainActivity : AppCompatActivity(), AnkoLogger {
    // region Variables

    private lateinit var superSearchContainer: RelativeLayout
    lateinit var myWebView: WebView
    lateinit var chartsButton: RelativeLayout
    private lateinit var chartViewerFragment: ChartViewerFragment
    private lateinit var chartListContainer: RelativeLayout
    private var airportChartListFragment: AirportChartListFragment? = null

    // endregion

    // region Lifecycle

    private fun initChartViewer() {
        chartViewerFragment = ChartViewerFragment.newInstance()
        supportFragmentManager.beginTransaction().add(R.id.chart_viewer_container_layout, chartViewerFragment).commitAllowingStateLoss()
    }

    private fun showChartMenu(icao: String) {
        val airport = RuntimeModel.airports[icao] ?: return
        task { showChartMenuTask(icao) } successUi { charts ->
            if (charts == null)
                return@successUi
            airportChartListFragment?.let {
                if (it.isAdded)
                    supportFragmentManager?.beginTransaction()?.remove(it)?.commit()
            }
            airportChartListFragment = AirportChartListFragment.newInstance(airport, charts)
            airportChartListFragment?.let {
                supportFragmentManager.beginTransaction().add(R.id.chart_list_container_layout, it).commitAllowingStateLoss()
                chartListContainer.visibility = RelativeLayout.VISIBLE
                chartListContainer.elevation = 1f
                superSearchContainer.elevation = 0f
            }
        }
    }

    fun hideChartMenu() {
        chartListContainer.visibility = RelativeLayout.GONE
        chartsButton.animate().alpha(1f).withStartAction {
            chartsButton.alpha = 0f
            chartsButton.visibility = RelativeLayout.VISIBLE
        }.duration = 250L
    }

    // endregion

    // region WebView

    fun hideSuperSearch(){
        superSearchContainer.visibility = RelativeLayout.GONE
    }



    private fun setupWebView() {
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
        myWebView.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        myWebView.settings?.blockNetworkLoads = false
        myWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        myWebView.addJavascriptInterface(NativeAppBinding(), "AndroidInterface")
        myWebView.settings?.userAgentString = "example charts"
        myWebView.settings?.javaScriptEnabled = true

        WebView.setWebContentsDebuggingEnabled(true)
        myWebView.loadUrl(System.getProperty("charts.map.url", "https://charts.example/android"))
    }

    override fun onDestroy() {
        stopKovenant()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenChartListEvent(e: OpenChartListEvent) {
        e.airport.identifier?.let { showChartMenu(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowOverlayChartOnMapEvent(e: ShowOverlayChartOnMapEvent) {
        showOverlayChartOnMap(e.chart)
    }

    fun showOverlayChartOnMap(chart: Chart) {
        val jsonObj = Moshi.Builder().build().adapter(Chart::class.java).toJson(chart)
        val chartFile = if (RuntimeModel.mapTheme == MapThemeType.DAY) chart.chartFileDay else chart.chartFileNight

        // Pin state is only relevant for airports that belong to the loaded flight
        var isInPinboard = false
        var disablePin = true
        if (CurrentFlight.loaded) {
            disablePin = !CurrentFlight.isAirportInFlight(chart.icaoAirportIdentifier!!)
            CurrentFlight.pinboard?.let { pinboard ->
                if (pinboard.charts[chart.icaoAirportIdentifier!!]?.firstOrNull { it.fileName == chart.fileName } != null) {
                    isInPinboard = true
                }
            }
        }

        task { showOverlayChartOnMapTask(chart, chartFile) } successUi { data ->
            myWebView.evaluateJavascript("window.NGCharts.component.mapService.addChartOverlayImg($jsonObj,'$data', $isInPinboard, $disablePin)", null)
        } failUi { }
    }

    // endregion

    // region Filter Popup

    fun showFilterPopup(position: Point, list: ArrayList<ProcedureFilterItem>) {
        val ft = supportFragmentManager.beginTransaction()
        val prev = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null)
            ft.remove(prev)
        ft.addToBackStack(null)

        // Create and show the dialog.
        val newFragment = FilterPopUpFragment()

        newFragment.setX(position.x)
        newFragment.setY(position.y)
        newFragment.setList(list)
        newFragment.show(ft, "dialog")

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRunwaysButtonClickedEvent(e: RunwaysButtonClickedEvent) {

        val pfl = ArrayList<ProcedureFilterItem>()
        val allRunways = mutableMapOf<String, Any>()
        val recommdendedRunways = mutableListOf<String>()

        if (CurrentFlight.hasSid()) {

            var runways = CurrentFlight.sid?.runways
            val departureRunways = CurrentFlight.departure?.runways
            var otherRunways: List<String>? = null

            if (departureRunways != null) {
                otherRunways = departureRunways.minus(runways!!)
            }



            var pfi = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.HEADER)
            pfi.header = "TO ${CurrentFlight.sid?.identifier}"
            pfl.add(pfi)

            runways?.forEach {
                pfi = ProcedureFilterItem(ProcedureFilterItem.ProcedureFilterItemType.RUNWAY)
                pfi.name = it
                pfi.runway = it
                if (it == CurrentFlight.selectedRunway) {
                    pfi.isSelected = true
                }
                pfl.add(pfi)
            }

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


        showFilterPopup(e.position, pfl)
    }

    // endregion
}
