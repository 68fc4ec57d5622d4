package com.jaltetix.charts.modules.main

import android.graphics.Point
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.jaltetix.charts.R
import com.jaltetix.charts.events.map.MapLongClickEvent
import com.jaltetix.charts.events.route.EditCurrentFlightEvent
import com.jaltetix.charts.events.route.ShowSimBriefEvent
import com.jaltetix.charts.models.navdata.AirwaySegment
import com.jaltetix.charts.models.navdata.HoldingPattern
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.navdata.TerminalProcedureType
import com.jaltetix.charts.models.route.RouteSegment
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasAddedToPinboardEvent
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasRemovedFromPinboardEvent
import com.jaltetix.charts.modules.main.chartviewer.events.CloseChartViewerEvent
import com.jaltetix.charts.modules.main.fragments.flights.EditFlightFragment
import com.jaltetix.charts.modules.main.fragments.flights.NewFlightPopUpFragment
import com.jaltetix.charts.modules.main.fragments.flights.NewFlightStartPopUpFragment
import com.jaltetix.charts.modules.main.fragments.flights.ShowFlightMakerEvent
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirwaySegment
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentApproach
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentHoldingPattern
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentRouteSegment
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentSid
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentStar
import com.jaltetix.charts.modules.main.fragments.infofragments.ProcedureInfoFragment
import com.jaltetix.charts.modules.main.fragments.maplayer.MapLayerPopUpFragment
import com.jaltetix.charts.modules.main.fragments.pinboard.PinboardFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.RouteItemLongClickedEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowApproachOnMapEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowSidOnMapEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowStarOnMapEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteItemPopUpFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem
import com.jaltetix.charts.modules.main.fragments.settings.SettingsPopUpFragment
import com.jaltetix.charts.modules.main.fragments.supersearch.ChartFilterType
import com.jaltetix.charts.modules.main.fragments.supersearch.SearchFilterPopUpFragment
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.RuntimeModel
import com.squareup.moshi.Moshi
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import se.melsarex.charts.AirportBrowser.Events.ShowAirportChartEvent

class MainActivity : AppCompatActivity(), AnkoLogger {

    lateinit var myWebView: WebView

    private lateinit var chartViewContainer: RelativeLayout

    private lateinit var chartViewAndOtherContainer: LinearLayout

    lateinit var pinboardFragment: PinboardFragment


    /**
     * Serializes the procedure with Moshi and splices the JSON into the script as an object
     * literal. The booleans and the offset are spliced as JS literals too, e.g. true, false, 0.
     */
    fun showOverviewProcedureOnMap(procedure: TerminalProcedure, recenterAndZoom: Boolean, fromFlight: Boolean, offset: Int, type : TerminalProcedureType) {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(TerminalProcedure::class.java)
        val jsonPayload = jsonAdapter.toJson(procedure)

        // evaluateJavascript runs asynchronously on the UI thread, but calls from one thread run
        // in order. So the previous highlight is always cleared before the new one is drawn.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromGeoJsonHighlight();})", null)
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.highlightSid(" + jsonPayload + ", " +
                recenterAndZoom.toString() + ", " + fromFlight.toString() + ", " + offset + ");})", null)

        // Takes the first chart for the airport whose procedureCodes list contains this
        // identifier, or null if none does. A chart with null procedureCodes throws here.
        val linkedChart = ChartsRepo.getChartsForAirportIcaoCao(procedure.airport, RuntimeModel.chartMode).firstOrNull { it.procedureCodes!!.contains(procedure.identifier) }

        showInfoFragment()

        // Only SID, STAR and APPROACH assign infoFragmentProcedure. Any other type reaches the
        // assignments below with the variable still unset.
        lateinit var infoFragmentProcedure: ProcedureInfoFragment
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
        infoFragmentProcedure.procedure = procedure
        infoFragmentProcedure.offset = offset
        infoFragmentProcedure.linkedChart = linkedChart
        infoFragmentProcedure.type = type
        // Replacing infoContainer keeps one info fragment at a time. commitAllowingStateLoss
        // commits even after state is saved instead of throwing, so the change may not survive a
        // restore.
        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, infoFragmentProcedure).commitAllowingStateLoss()
    }

    /**
     * Only sends the highlight to the map; unlike showOverviewProcedureOnMap, it neither clears
     * earlier highlights nor touches the info panel.
     */
    fun highlightProcedure(procedure: TerminalProcedure, centerMap: Boolean, removeOthers: Boolean, offset: Int){
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(TerminalProcedure::class.java)
        val jsonPayload = jsonAdapter.toJson(procedure)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService." +
                "highlightProcedure(" + jsonPayload + ", " + centerMap + " , " + removeOthers + ", " + offset + ");})", null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAirportChartEvent(event: ShowAirportChartEvent) {
        chartViewContainer.visibility = View.VISIBLE
        // bringToFront raises a view only within its own parent. The outer container is raised
        // last, so it ends on top in its parent.
        chartViewContainer.bringToFront()
        chartViewAndOtherContainer.bringToFront()
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseChartViewerEvent(event: CloseChartViewerEvent) {
        // GONE rather than INVISIBLE, so the chart viewer also gives up its layout space.
        chartViewContainer.visibility = View.GONE
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowSidOnMapEvent(event: ShowSidOnMapEvent) {
        showOverviewProcedureOnMap(event.sid, true, false, 0, TerminalProcedureType.SID)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowApproachOnMapEvent(event: ShowApproachOnMapEvent) {
        showOverviewProcedureOnMap(event.approach, true, false, 0, TerminalProcedureType.APPROACH)
    }

    /**
     * fromFlight picks highlightApproach over showApproach. Both get the fixed arguments true,
     * false and 0 after the payload.
     */
    fun showApproachOnMap(approach: TerminalProcedure, recenterAndZoom: Boolean, fromFlight: Boolean) {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(TerminalProcedure::class.java)
        val jsonPayload = jsonAdapter.toJson(approach)

        if(fromFlight) {
            myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.highlightApproach(" + jsonPayload + "," +
                    "true , false, 0" + ");})", null)
        }else{
            myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showApproach(" + jsonPayload + "," +
                    "true , false, 0" + ");})", null)
        }

        showInfoFragment()
        val approachInfoFragment = InfoFragmentApproach()
        approachInfoFragment.procedure = approach
        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, approachInfoFragment).commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowStarOnMapEvent(event: ShowStarOnMapEvent) {
        showOverviewProcedureOnMap(event.star, true, false, 0, TerminalProcedureType.STAR)
    }

    fun showAirwaySegmentOnMap(airwaySegment: AirwaySegment, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(AirwaySegment::class.java)
        val jsonPayload = jsonAdapter.toJson(airwaySegment)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showAirwaySegment(" + jsonPayload +
                "," + recenterAndZoom + ");})", null)

        showInfoFragment()
        val airwayInfoFragment = InfoFragmentAirwaySegment()
        airwayInfoFragment.airwaySegment = airwaySegment
        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, airwayInfoFragment).commitAllowingStateLoss()
    }

    fun showHoldingPatternOnMap(holdingPattern: HoldingPattern, recenterAndZoom: Boolean) {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(HoldingPattern::class.java)
        val jsonPayload = jsonAdapter.toJson(holdingPattern)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showHoldingPattern(" + jsonPayload +
                "," + recenterAndZoom + ");})", null)

        showInfoFragment()
        val holdingPatternInfoFragment = InfoFragmentHoldingPattern()
        holdingPatternInfoFragment.holdingPattern = holdingPattern
        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, holdingPatternInfoFragment).commitAllowingStateLoss()
    }

    /**
     * The info panel is swapped before the script is queued. Both steps are asynchronous, so
     * neither waits for the other.
     */
    fun showRouteSegmentOnMap(routeSegment: RouteSegment, recenterAndZoom: Boolean) {
        showInfoFragment()
        val routeSegmentInfoFragment = InfoFragmentRouteSegment()
        routeSegmentInfoFragment.routeSegment = routeSegment
        supportFragmentManager.beginTransaction().replace(R.id.infoContainer, routeSegmentInfoFragment).commitAllowingStateLoss()

        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(RouteSegment::class.java)
        val jsonPayload = jsonAdapter.toJson(routeSegment)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showSegment(" + jsonPayload + ", " + recenterAndZoom + ");})", null)
    }



    /**
     * With no current pinboard the event is ignored and the pinboard view is left as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChartWasRemovedFromPinboardEvent(event: ChartWasRemovedFromPinboardEvent) {
        val pinboard = CurrentFlight.pinboard
        if (pinboard != null) {
            // The list is changed first so the container toggle and the fragment refresh both see
            // the updated pinboard.
            pinboard.remove(event.chart)
            togglePinboardContainer(pinboard)
            pinboardFragment.updatePinboard()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChartWasAddedToPinboardEvent(event: ChartWasAddedToPinboardEvent) {
        val pinboard = CurrentFlight.pinboard
        if (pinboard != null) {
            pinboard.add(event.chart)
            togglePinboardContainer(pinboard)
            pinboardFragment.updatePinboard()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowFlightMakerEvent(event: ShowFlightMakerEvent) {
        showNewFlightPopup()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowSimBriefEvent(event: ShowSimBriefEvent) {
        showSimBriefPopup()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRouteItemLongClickedEvent(event: RouteItemLongClickedEvent) {
        showRoutePopup(event.position, event.item)
    }


    /**
     * Every popup here shares the tag "dialog". Opening any one removes whichever popup is
     * showing, so at most one is on screen.
     */
    fun showRoutePopup(point: Point, listItem : RouteListItem) {
        val ft = supportFragmentManager.beginTransaction()
        var prev: Fragment? = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        // Back-stack entry lets Back dismiss the popup by reversing this transaction.
        ft.addToBackStack(null)
        val dialogFragment = RouteItemPopUpFragment()
        dialogFragment.x = point.x
        dialogFragment.y = point.y
        dialogFragment.item = listItem
        // show commits the transaction built above, so the removal and the new dialog happen
        // together.
        dialogFragment.show(ft, "dialog")
    }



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
        showEditFlightFragment()
    }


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


    /**
     * Any exception while showing, such as showing after state is saved, is swallowed. The
     * settings popup then simply does not appear.
     */
    fun showSettingsPopup() {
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


    /**
     * Same swallowing as showSettingsPopup: a failure leaves no popup and no log.
     */
    fun showNewFlightPopup() {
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
        val lo = event.longPressObject
        // Screen coordinates are truncated to whole pixels, e.g. 120.7 becomes 120.
        showGeoSearchPopup(lo.clickLat, lo.clickLng, lo.clickX.toInt(), lo.clickY.toInt())

    }

}
