package com.jaltetix.charts.modules.main

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.jaltetix.charts.R
import com.jaltetix.charts.events.map.OverviewClosedEvent
import com.jaltetix.charts.events.map.OverviewType
import com.jaltetix.charts.events.map.ProcedureClickedEvent
import com.jaltetix.charts.events.map.ShowOverviewEvent
import com.jaltetix.charts.events.route.AddFixToRouteEvent
import com.jaltetix.charts.events.route.ShowRouteOnMapEvent
import com.jaltetix.charts.events.route.ShowTypeTextDialogFragment
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Fix
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.navdata.TerminalProcedureType
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.models.route.RouteResponse
import com.jaltetix.charts.modules.login.LoginActivity
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentSid
import com.jaltetix.charts.modules.main.fragments.insertfix.AddFixToRoutePopUpFragment
import com.jaltetix.charts.modules.main.fragments.overview.OverviewFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.AddFixToRouteWithIndexEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.InsertFixEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.InsertFixPopUpFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem
import com.jaltetix.charts.modules.main.fragments.routepanel.TypeRoutePopUpFragment
import com.jaltetix.charts.network.adapters.RouteItemTypeAdapter
import com.jaltetix.charts.network.interceptors.OIDCErrorEvent
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.RuntimeModel
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.intentFor

/**
 * Map drawing goes through JavaScript sent to myWebView. Event handlers run on the main thread and
 * show their pop-ups with one shared "dialog" tag.
 */
class MainActivity : AppCompatActivity(), AnkoLogger {

    lateinit var myWebView: WebView
    private lateinit var overviewContainer: RelativeLayout

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowTypeTextDialogFragment(event: ShowTypeTextDialogFragment) {
        // Removing any fragment tagged "dialog" keeps one pop-up at a time. The back stack entry
        // lets Back dismiss it, and show() commits the transaction.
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
        // Same single-dialog pattern as above. The event's index is handed to the pop-up before it
        // is shown.
        val ft = supportFragmentManager.beginTransaction()
        // Remove any existing fragment
        val prev = supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        val dialogFragment = InsertFixPopUpFragment()
        dialogFragment.index = event.index
        dialogFragment.show(ft, "dialog")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddFixToRouteEvent(event: AddFixToRouteEvent) {
        if (CurrentFlight.loaded) {
            // Any VHF, NDB or waypoint entry in the route means there is a choice of position, so
            // the user picks it in a pop-up. Otherwise the fix goes straight in at index 1.
            // Nothing happens while no flight is loaded.
            val firstDepOrDest = CurrentFlight.routeList?.firstOrNull(){
                            it.type == RouteListItem.RouteListItemType.VHF || it.type == RouteListItem.RouteListItemType.NDB || it.type == RouteListItem.RouteListItemType.WAYPOINT }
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
                EventBus.getDefault().post(AddFixToRouteWithIndexEvent(event.fix, 1))
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOIDCErrorEvent(event: OIDCErrorEvent) {
        when (event.message) {
            "Invalid RefreshToken" -> {
                // Only this exact message leads to login. Loading stops before the activity
                // finishes, and finish() keeps back navigation from returning here.
                myWebView.stopLoading()
                val intent = intentFor<LoginActivity>()
                // With SINGLE_TOP, an existing top LoginActivity is reused instead of stacking a
                // second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(intent)
                finish()
            }
        }
    }

    fun showSidsOnMap(sids: List<TerminalProcedure>, airport: Airport) {
        val moshi = Moshi.Builder()
                .build()
        val type = Types.newParameterizedType(List::class.java, TerminalProcedure::class.java)
        val sidsAdapter = moshi.adapter<List<TerminalProcedure>>(type)
        val sidTypes = sidsAdapter.toJson(sids)
        // Only the airport goes through a Moshi instance with RouteItemTypeAdapter. The procedure
        // list uses the plain one.
        val moshi2 = Moshi.Builder().add(RouteItemTypeAdapter())
                .build()
        val airportAdapter = moshi2.adapter(Airport::class.java)
        val airportAdapted = airportAdapter.toJson(airport)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.dimEnrouteMap();})", null)

        // Both values are JSON text spliced in as JavaScript literals. Dimming is sent first, and
        // the calls run in the order sent.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showSidsOverview(" + sidTypes + ", true, true, $airportAdapted" + ");})", null)
    }

    fun showStarsOnMap(stars: List<TerminalProcedure>, airport: Airport) {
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
        val moshi = Moshi.Builder()
            .add(RouteItemTypeAdapter())
            .build().adapter(RouteResponse::class.java)
        val routeJson = moshi.toJson(route)
        // The full route JSON is written to the log on every call.
        info("this is the route to show: $routeJson")
        // The bounds Boolean is written into the script as the literal true or false.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showV2Route(" + routeJson + ", " + bounds + ");})", null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProcedureClickedEvent(event: ProcedureClickedEvent) {
        val offset = event.overviewProcedure.offset
        val procedure = event.overviewProcedure.procedure
        val type = event.overviewProcedure.type
        if (procedure != null) {
            procedure.preSelectedRunway = event.overviewProcedure.preSelectedRunway
        }
        if (procedure != null) {
            procedure.preSelectedFix = event.overviewProcedure.preSelectedFix
        }
        // The order matters: while an overview is open, its selected runway overwrites the runway
        // carried by the event.
        if (RuntimeModel.overviewIsOpen) {
            if (procedure != null) {
                procedure.preSelectedRunway = RuntimeModel.overviewSelectedRunway
            }
        }
        // The type is lowercased, so "SID" and "sid" both match. A null or unknown type does
        // nothing. For a matched type, a null offset throws.
        when (type?.toLowerCase()) {
            "sid" -> {
                if (procedure != null) {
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
        // This clears the flag that makes procedure clicks use the overview's runway. It also
        // removes the overview, lines and label markers from the map.
        RuntimeModel.overviewIsOpen = false
        overviewContainer.visibility = View.GONE
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.clearProcedureOverview();})", null)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromGeoJsonLines();})", null)

        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clearMapFromLabelMarkersOnly();})", null)
    }

    fun clearEnrouteMap() {
        // This clears everything the page's map service holds, not only the overview layers.
        myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.mapService.clear();})", null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowOverviewEvent(event: ShowOverviewEvent) {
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
        // This runs for every overview type, so null procedures throw here even when no map call
        // was made.
        showOverviewFragment(event.type, event.airport, event.procedures!!)
    }

    fun showOverviewFragment(
        type: OverviewType,
        airport: Airport,
        procedures: List<TerminalProcedure>,
    ) {
        // onProcedureClickedEvent reads these flags, so they are set before the fragment appears.
        RuntimeModel.overviewIsOpen = true
        RuntimeModel.overviewType = type
        overviewContainer.visibility = View.VISIBLE
        val fragment = OverviewFragment()
        fragment.type = type
        fragment.procedures = procedures
        when (type) {
            OverviewType.STAR -> fragment.airport = airport
            OverviewType.SID -> fragment.airport = airport
            OverviewType.APPROACH -> fragment.airport = airport
            else -> {
            }
        }
        // commitAllowingStateLoss lets this run even after state is saved, since events can arrive
        // at any time. A commit made then may not survive state restoration.
        supportFragmentManager.beginTransaction().replace(R.id.overview_container, fragment).commitAllowingStateLoss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewShowRouteOnMapEvent(event: ShowRouteOnMapEvent) {
        showRouteOnMap(event.route, event.bounds)
    }

    fun showFixOnMap(fix: Fix, recenterAndZoom: Boolean) {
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
        val moshi = Moshi.Builder().build().adapter(TerminalProcedure::class.java)
        val sidType = moshi.toJson(sid)
        // Route procedures are highlighted, while others are shown. Both calls pass the fixed
        // arguments true, false, 0.
        if (fromFlight) {

            myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.highlightSid(" + sidType + ",true , false, 0" + ");})", null)
        } else {
            myWebView.evaluateJavascript("window.NGCharts.zone.run(function(callback) {window.NGCharts.component.showSid(" + sidType + ",true , false, 0" + ");})", null)
        }
        // The info panel is shown before its container receives the new InfoFragmentSid.
        showInfoFragment()
        val sidFragment = InfoFragmentSid()
        sidFragment.procedure = sid
        supportFragmentManager.beginTransaction()
                .replace(R.id.infoContainer, sidFragment)
                .commitAllowingStateLoss()
    }

}
