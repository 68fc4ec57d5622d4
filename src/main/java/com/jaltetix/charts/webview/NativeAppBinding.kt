/*
 * Bridges JavaScript in the chart web views to the native app. Each @JavascriptInterface method
 * can be called from page script once an instance is registered on a WebView. It turns its
 * arguments, mostly JSON parsed by a Moshi instance built with RouteItemTypeAdapter, into a model
 * and posts a matching event on the default EventBus for subscribers elsewhere. The class keeps no
 * state of its own; only the map click handlers read the shared RuntimeModel.mapLayer. WebView
 * invokes these methods on a background thread, so subscribers get events on that thread unless
 * their thread mode says otherwise.
 */
package com.jaltetix.charts.webview

import android.util.Log
import android.webkit.JavascriptInterface
import com.jaltetix.charts.events.FixInteractionEvent
import com.jaltetix.charts.events.FmsAirportInteractionEvent
import com.jaltetix.charts.events.MapEvent
import com.jaltetix.charts.events.NewZoomLevelEvent
import com.jaltetix.charts.events.map.MapLongClickEvent
import com.jaltetix.charts.events.map.ProcedureClickedEvent
import com.jaltetix.charts.events.map.RouteSegmentInteractionEvent
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.charts.LongPressObject
import com.jaltetix.charts.models.misc.LatLng
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Fix
import com.jaltetix.charts.models.navdata.OverviewTerminalProcedure
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.models.route.RouteSegment
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasAddedToPinboardEvent
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasRemovedFromPinboardEvent
import com.jaltetix.charts.modules.main.fragments.maplayer.MapLayerPopUpFragment
import com.jaltetix.charts.network.adapters.RouteItemTypeAdapter
import com.jaltetix.charts.singletons.RuntimeModel
import com.squareup.moshi.Moshi
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import se.melsarex.charts.AirportBrowser.Events.ShowAirportChartEvent

/**
 * Receives calls from JavaScript in the web views and posts them as events
 */
class NativeAppBinding : AnkoLogger {

    companion object {
        private val TAG = NativeAppBinding::class.java.name
    }

    @JavascriptInterface
    fun mapClick(latitude: Double, longitude: Double) {
        // clicks are ignored while the world layer is showing
        if (RuntimeModel.mapLayer != MapLayerPopUpFragment.MapLayerType.WORLD)
            EventBus.getDefault().post(MapEvent(LatLng(latitude, longitude)))
    }

    /**
     * The long-pressed item arrives as JSON text and is logged raw before parsing.
     */
    @JavascriptInterface
    fun mapContextClick(longPressObject: String) {
        info("MAP LONGCLICKED RESPONSE IS: " + longPressObject)

        // A fresh Moshi with RouteItemTypeAdapter is built on every call; the other JSON handlers
        // below repeat the same setup.
        val moshiForLongPressObject = Moshi.Builder()
                .add(RouteItemTypeAdapter())
                .build()

        val adapter = moshiForLongPressObject.adapter(LongPressObject::class.java)

        // fromJson returns null for a JSON null literal. Malformed JSON throws from Moshi, and
        // that exception is not caught in this method.
        val longPressObjectModel: LongPressObject? = adapter.fromJson(longPressObject)

        // long clicks are ignored while the world layer is showing
        if (RuntimeModel.mapLayer != MapLayerPopUpFragment.MapLayerType.WORLD && longPressObjectModel != null)
            // The JSON is parsed even on the world layer; only the post is skipped.
            EventBus.getDefault().post(MapLongClickEvent(longPressObjectModel))

    }

    /**
     * Adding and removing pinboard charts mirror each other; a null parse result posts nothing.
     */
    @JavascriptInterface
    fun addChartToPinboard(jsonChart: String) {
        val chart = Moshi.Builder().add(RouteItemTypeAdapter()).build().adapter(Chart::class.java).fromJson(jsonChart)

        if (chart != null)
            EventBus.getDefault().post(ChartWasAddedToPinboardEvent(chart))
    }

    @JavascriptInterface
    fun removeChartFromPinboard(jsonChart: String) {
        val chart = Moshi.Builder().add(RouteItemTypeAdapter()).build().adapter(Chart::class.java).fromJson(jsonChart)

        if (chart != null)
            EventBus.getDefault().post(ChartWasRemovedFromPinboardEvent(chart))
    }

    @JavascriptInterface
    fun routeAirportClicked(fmsAirportJson: String) {
        Log.d(TAG, "Airport clicked in map: " + fmsAirportJson)

        val airport = Moshi.Builder().add(RouteItemTypeAdapter()).build().adapter(Airport::class.java).fromJson(fmsAirportJson)

        // The parsed airport is asserted non-null with !!, so a JSON null ends in a
        // NullPointerException before any event is posted.
        EventBus.getDefault().post(FmsAirportInteractionEvent(airport!!, false))

    }

    @JavascriptInterface
    fun windowedModeClicked(chartJson: String) {
        Log.d(TAG, "Chart clicked in overlay: " + chartJson)

        // A null chart posts nothing; otherwise ShowAirportChartEvent gets the chart and false.
        val chart = Moshi.Builder().add(RouteItemTypeAdapter()).build().adapter(Chart::class.java).fromJson(chartJson)

        if (chart != null)
            EventBus.getDefault().post(ShowAirportChartEvent(chart,false))

    }

    @JavascriptInterface
    fun routeNavaidClicked(navaidJson: String) {
        Log.d(TAG, "navaid clicked in map")
    }

    @JavascriptInterface
    fun routeWaypointClicked(waypointJson: String) {

        val waypoint = Moshi.Builder().add(RouteItemTypeAdapter()).build().adapter(Waypoint::class.java).fromJson(waypointJson)

        // The cast to Fix succeeds only if the parsed Waypoint is a Fix at runtime, otherwise a
        // ClassCastException is thrown.
        EventBus.getDefault().post(FixInteractionEvent(waypoint!! as Fix, false))
    }



    @JavascriptInterface
    fun routeSegmentClicked(routeSegmentJson: String) {

        val routeSegment = Moshi.Builder().add(RouteItemTypeAdapter()).build().adapter(RouteSegment::class.java).fromJson(routeSegmentJson)

        // Unlike the airport and waypoint handlers, which pass false, this event is posted with
        // true.
        EventBus.getDefault().post(RouteSegmentInteractionEvent(routeSegment!!, true))

    }

    @JavascriptInterface
    fun mapZoomChanged(zoom: Int) {
        Log.d(TAG, "zoom level changed to: "+ zoom)
        // The zoom value from the page is forwarded unchanged, with no range check.
        EventBus.getDefault().post(NewZoomLevelEvent(zoom))
    }

    /**
     * Posts the card exactly as parsed; unlike routeProcedureClicked, no pre-selection is copied
     * onto the nested procedure.
     */
    @JavascriptInterface
    fun overviewProcedureClicked(procedure: String) {

        info("route procedure clicked " + procedure)

        //first we get the procedure card
        val procedureCard = Moshi.Builder().add(RouteItemTypeAdapter()).build().adapter(OverviewTerminalProcedure::class.java).fromJson(procedure)

        if (procedureCard != null)
            EventBus.getDefault().post(ProcedureClickedEvent(procedureCard))
    }

    /**
     * The card's type must equal "Sid" or "Star" exactly, case included, for its selections to be
     * copied. Other types, including "Approach", are posted unchanged.
     */
    @JavascriptInterface
    fun routeProcedureClicked(procedure: String) {

        //first we get the procedure card
        val procedureCard = Moshi.Builder().add(RouteItemTypeAdapter()).build().adapter(OverviewTerminalProcedure::class.java).fromJson(procedure)


        // Only non-null card values overwrite the procedure's fields, and a null procedure is
        // skipped by ?.. Example: a "Star" card with a runway set and no fix gives the procedure
        // that runway, while it keeps its own fix.
        if (procedureCard != null && procedureCard.type == "Sid") {
            //copy the pre-selected runway and fix onto the procedure
            val preSelectedRunway = procedureCard.preSelectedRunway

            if (preSelectedRunway != null)
                procedureCard.procedure?.preSelectedRunway = preSelectedRunway

            val preSelectedFix = procedureCard.preSelectedFix

            if (preSelectedFix != null)
                procedureCard.procedure?.preSelectedFix = preSelectedFix

        } else if (procedureCard != null && procedureCard.type == "Star") {
            //here we do the same thing for star
            val preSelectedRunway = procedureCard.preSelectedRunway
            if (preSelectedRunway != null)
                procedureCard.procedure?.preSelectedRunway = preSelectedRunway

            val preSelectedFix = procedureCard.preSelectedFix
            if (preSelectedFix != null)
                procedureCard.procedure?.preSelectedFix = preSelectedFix

        } else if (procedureCard?.type == "Approach") {
            //nothing is pre-selected for approaches
        }

        //finally we post the event to the bus
        if (procedureCard != null)
            EventBus.getDefault().post(ProcedureClickedEvent(procedureCard))
    }

    @JavascriptInterface
    fun mapCenterChanged(latitude: String, longitude: String) {
        // The coordinates arrive as strings and are only logged; no event is posted.
        Log.d(TAG, "mapCenterChangedTo: " + latitude + "," + longitude)
    }
}
