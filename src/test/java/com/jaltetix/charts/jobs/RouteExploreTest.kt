package com.jaltetix.charts.jobs

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.R
import com.jaltetix.charts.events.route.FlightWasLoadedEvent
import com.jaltetix.charts.events.route.FlightWasOpenedEvent
import com.jaltetix.charts.events.route.NewRouteLoadedEvent
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.stubs.StubServers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(AppTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class RouteExploreTest {
    lateinit var main: MainActivity
    lateinit var flight: Flight
    @Volatile var loaded = false
    @Volatile var routes = 0
    @Subscribe fun onLoaded(e: FlightWasLoadedEvent) { loaded = true }
    @Subscribe fun onRoute(e: NewRouteLoadedEvent) { routes++; println("ERRORS " + e.errors) }
    @Subscribe fun onFailure(e: SubscriberExceptionEvent) { println("FAILURE " + e.throwable); e.throwable.printStackTrace(System.out) }
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    fun saved() = StubServers.flights.first { it["id"] == flight.id }["route_string"] as String
    fun dialog() = main.supportFragmentManager.findFragmentByTag("dialog")
    fun chip(t: String): Chip { val rv = main.findViewById<RecyclerView>(R.id.routelist_recycler_view); return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<Chip>(R.id.route_item_chip) }.first { it.text.toString() == t } }
    fun rows() = dialog()!!.view!!.findViewById<RecyclerView>(R.id.list).let { l -> (0 until l.childCount).map { l.getChildAt(it) }.map { it.findViewById<TextView?>(R.id.tvName)?.text ?: it.findViewById<TextView?>(R.id.filter_header_textview)?.text } }

    @Test
    fun explore() {
        main = Host.signIn()
        EventBus.getDefault().register(this)
        flight = ChartsRepo.postFlight(Flight(null, null, "ESSA", "ESGG", listOf(), "ESSA/19R ARNA1B ARNAX UL100 GELMA GELM2A ESGG/TUVNO.I21", "Test", 2401, null, null, 0))!!
        EventBus.getDefault().post(FlightWasOpenedEvent(flight))
        Host.idleUntil { loaded }
        settle()
        chip("RW19R").performLongClick(); settle()
        dialog()!!.view!!.findViewById<View>(R.id.route_popup_runway_change_button).performClick(); settle()
        println("CHANGE-RWY " + dialog() + " " + rows())
        dialog()!!.let { main.supportFragmentManager.beginTransaction().remove(it).commitNow() }
        chip("GELM2A").performLongClick(); settle()
        dialog()!!.view!!.findViewById<View>(R.id.route_popup_procedure_change_button).performClick(); settle()
        println("CHANGE-STAR " + dialog() + " " + rows())
        dialog()!!.let { main.supportFragmentManager.beginTransaction().remove(it).commitNow() }
        chip("ESSA").performLongClick(); settle()
        dialog()!!.view!!.findViewById<View>(R.id.route_popup_airport_open_charts_button).performClick(); settle()
        Host.idleUntil { main.findViewById<View>(R.id.chart_list_container_layout).visibility == View.VISIBLE }
        println("OPEN CHARTS ok")
        // STAR panel set in route
        chip("GELM2A").performClick(); settle()
        val star = main.supportFragmentManager.findFragmentById(R.id.infoContainer)!!
        println("STAR panel " + star)
        var b = routes
        star.view!!.findViewById<View>(R.id.procedure_set_in_route_button).performClick(); settle()
        Host.idleUntil { routes > b }; settle()
        println("AFTER STAR " + saved() + " " + CurrentFlight.routeList!!.map { it.type })
        chip("ILS RWY 21 (TUVNO)").performClick(); settle()
        val app = main.supportFragmentManager.findFragmentById(R.id.infoContainer)!!
        println("APP panel " + app)
        b = routes
        app.view!!.findViewById<View>(R.id.procedure_set_in_route_button).performClick(); settle()
        Host.idleUntil { routes > b }; settle()
        println("AFTER APP " + saved() + " " + CurrentFlight.routeList!!.map { it.type })
        chip("→ UL100 49").performLongClick(); settle()
        b = routes
        dialog()!!.view!!.findViewById<View>(R.id.route_popup_airway_delete_button).performClick(); settle()
        Host.idleUntil { routes > b }; settle()
        println("AFTER AWY DELETE " + saved())
        // remove runway via runways popup (deselect)
        main.findViewById<View>(R.id.runways_button).performClick(); settle()
        println("RWYS " + rows())
    }
}
