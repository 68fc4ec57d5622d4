package com.jaltetix.charts.jobs

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.R
import com.jaltetix.charts.events.route.FlightWasLoadedEvent
import com.jaltetix.charts.events.route.FlightWasOpenedEvent
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.stubs.StubServers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(AppTestRunner::class)
@org.robolectric.annotation.Config(qualifiers = "w1280dp-h800dp")
class RouteTest {
    private val failures = mutableListOf<Throwable>()
    private var loaded = false
    private lateinit var main: MainActivity
    private lateinit var flight: Flight
    @Subscribe fun onFailure(e: SubscriberExceptionEvent) { failures += e.throwable; e.throwable.printStackTrace() }
    @Subscribe fun onLoaded(e: FlightWasLoadedEvent) { loaded = true }
    private var routes = 0
    private var errors: List<String> = listOf()
    @Subscribe fun onRoute(e: com.jaltetix.charts.events.route.NewRouteLoadedEvent) { routes++; errors = e.errors.map { it.toString() } }

    @Before @After fun clearBus() {
        val bus = EventBus.getDefault()
        val field = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (field.get(bus) as Map<*, *>).keys.toList().forEach { bus.unregister(it) }
    }

    private fun open(route: String) {
        var t = System.currentTimeMillis()
        main = Host.signIn()
        println("SIGNIN " + (System.currentTimeMillis() - t)); t = System.currentTimeMillis()
        EventBus.getDefault().register(this)
        flight = ChartsRepo.postFlight(Flight(null, null, "ESSA", "ESGG", listOf(), route, "Test", 2401, null, null, 0))!!
        EventBus.getDefault().post(FlightWasOpenedEvent(flight))
        Host.idleUntil { loaded }
        println("LOADED " + (System.currentTimeMillis() - t))
        settle()
    }
    private fun settle() { val t = System.currentTimeMillis(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); println("SETTLE " + (System.currentTimeMillis() - t)) }
    private fun saved() = StubServers.flights.first { it["id"] == flight.id }["route_string"] as String
    private fun dialog(): Fragment? = main.supportFragmentManager.findFragmentByTag("dialog")
    private fun click(id: Int, root: View = main.window.decorView) { root.findViewById<View>(id).performClick(); settle() }
    private fun chips(): List<String> { val rv = main.findViewById<RecyclerView>(R.id.routelist_recycler_view); return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<Chip>(R.id.route_item_chip).text.toString() } }

    private fun rows(): List<View> { val rv = dialog()!!.view!!.findViewById<RecyclerView>(R.id.list); return (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun row(name: String) = rows().first { it.findViewById<TextView?>(R.id.tvName)?.text == name }
    private fun chip(text: String): Chip { val rv = main.findViewById<RecyclerView>(R.id.routelist_recycler_view); return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<Chip>(R.id.route_item_chip) }.first { it.text.toString() == text } }

    @Test
    fun explore4() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        open("ESSA/19R ARNA1B ARNAX UL100 GELMA GELM2A ESGG/I21")
        println("SAVED0 " + saved() + " chips " + chips())
        // J41 via SID chip
        chip("ARNA1B").performClick(); settle()
        val info = main.supportFragmentManager.findFragmentById(R.id.infoContainer)!!
        println("INFO " + info + " chart " + info.view!!.findViewById<TextView>(R.id.linked_chart_textview).text)
        println("WEB " + shadowOf(main.myWebView).lastEvaluatedJavascript?.take(150))
        val before = routes
        click(R.id.procedure_set_in_route_button, info.view!!)
        Host.idleUntil { routes > before }
        println("ERRORS " + errors)
        settle()
        println("SAVED9 " + saved() + " chips " + chips() + " toast " + ShadowToast.getTextOfLatestToast())
        // J40 from VHF panel
        chip("NOK").performClick(); settle()
        val vhf = main.supportFragmentManager.findFragmentById(R.id.infoContainer)!!
        click(R.id.vhf_add_to_route_button, vhf.view!!)
        val add = dialog()!!.view!!
        println("ADD title " + add.findViewById<TextView>(R.id.add_to_route_title).text)
        val grid = add.findViewById<android.view.ViewGroup>(R.id.add_to_route_gridlayout)
        val gchips = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<Chip>(R.id.route_item_chip) }
        println("ADD chips " + gchips.map { it.text })
        gchips.first { it.text == "GELMA" }.performClick()
        add.findViewById<View>(R.id.insert_after_radio_button).performClick()
        click(R.id.add_fix_to_route_add_button, add)
        Host.idleUntil { saved().contains("GELMA DCT NOK") }
        println("SAVED10 " + saved() + " chips " + chips())
        // J38 procedure popup show chart
        chip("GELM2A").performLongClick(); settle()
        println("DEST charts " + CurrentFlight.destinationCharts?.map { it.procedureCodes })
        click(R.id.route_popup_procedure_show_chart_button, dialog()!!.view!!)
        println("VIEWER visible " + main.findViewById<View>(R.id.chart_viewer_container_layout).visibility)
        println("FAIL " + failures)
    }

    @Test
    fun explore3() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        open("ESSA ARNAX UL100 GELMA ESGG")
        chip("NOK").performLongClick(); settle()
        click(R.id.route_popup_fix_insert_after_button, dialog()!!.view!!)
        println("POPUP " + dialog())
        val ins = dialog()!!.view!!
        println("ADD enabled " + ins.findViewById<View>(R.id.insert_ident_add_button).isEnabled)
        ins.findViewById<EditText>(R.id.insert_ident_textview).setText("qqqqq")
        click(R.id.insert_ident_add_button, ins)
        Host.idleUntil { saved().contains("QQQQQ") || ShadowToast.getTextOfLatestToast() != null }
        settle()
        println("SAVED7 " + saved() + " chips " + chips() + " toast " + ShadowToast.getTextOfLatestToast() + " loaded " + CurrentFlight.loaded)
        // error chip long press -> delete
        chip("QQQQQ").performClick(); settle()
        println("POPUP " + dialog() + " " + dialog()!!.view!!.findViewById<TextView>(R.id.route_popup_error_textview).text)
        click(R.id.route_popup_error_delete_button, dialog()!!.view!!)
        Host.idleUntil { !saved().contains("QQQQQ") }
        settle()
        println("SAVED8 " + saved() + " chips " + chips())
        // J41: tap the SID chip after adding it via panel
        chip("ESSA").performClick(); settle()
        println("INFO " + main.supportFragmentManager.findFragmentById(R.id.infoContainer))
        chip("NOK").performClick(); settle()
        val info = main.supportFragmentManager.findFragmentById(R.id.infoContainer)
        println("INFO " + info)
        println("WEB " + shadowOf(main.myWebView).lastEvaluatedJavascript?.take(150))
        println("FAIL " + failures)
    }

    @Test
    fun explore2() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        open("ESSA ARNAX UL100 GELMA ESGG")
        click(R.id.runways_button)
        println("ROWS " + rows().map { it.findViewById<TextView?>(R.id.tvName)?.text ?: it.findViewById<TextView?>(R.id.filter_header_textview)?.text })
        row("RW19R").findViewById<View>(R.id.filter_radio_button).performClick(); settle()
        Host.idleUntil { saved() == "ESSA/19R ARNAX UL100 NOK UL100 BALVI UL100 GELMA ESGG" }
        println("SAVED4 " + saved() + " chips " + chips() + " list " + CurrentFlight.routeList!!.map { it.type })
        click(R.id.departures_button)
        println("ROWS " + rows().map { it.findViewById<TextView?>(R.id.tvName)?.text ?: it.findViewById<TextView?>(R.id.filter_header_textview)?.text })
        row("ARNA1B").findViewById<View>(R.id.filter_radio_button).performClick(); settle()
        Host.idleUntil { saved().contains("ARNA1B") }
        println("SAVED5 " + saved() + " chips " + chips())
        click(R.id.arrivals_button)
        println("ROWS " + rows().map { it.findViewById<TextView?>(R.id.tvName)?.text ?: it.findViewById<TextView?>(R.id.filter_header_textview)?.text })
        click(R.id.approaches_button)
        println("AROWS " + rows().size + " " + (dialog()!!.view!!.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount) + " " + rows().map { it.findViewById<TextView?>(R.id.tvName)?.text ?: it.findViewById<TextView?>(R.id.filter_header_textview)?.text })
        // J38
        chip("NOK").performLongClick(); settle()
        println("POPUP " + dialog())
        click(R.id.route_popup_fix_move_right_button, dialog()!!.view!!)
        Host.idleUntil { !saved().contains("NOK UL100 BALVI") }
        println("SAVED6 " + saved() + " chips " + chips())
        println("FAIL " + failures)
    }

    @Test
    fun explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        open("ESSA ARNAX UL100 GELMA ESGG")
        println("SAVED0 " + saved() + " chips " + chips())
        // J34
        click(R.id.type_route_button)
        val typed = dialog()!!.view!!
        println("PREFILL " + typed.findViewById<EditText>(R.id.type_route_edittext).text)
        typed.findViewById<EditText>(R.id.type_route_edittext).setText("ESSA T300 ESGG")
        click(R.id.type_route_save_button, typed)
        println("ERR visible " + typed.findViewById<TextView>(R.id.type_route_error_text).visibility)
        typed.findViewById<EditText>(R.id.type_route_edittext).setText("ESSA ARNAX T300 BALVI UL100 GELMA ESGG")
        click(R.id.type_route_save_button, typed)
        Host.idleUntil { saved() == "ESSA ARNAX T300 ODRIN T300 BALVI UL100 GELMA ESGG" }
        println("SAVED1 " + saved() + " chips " + chips() + " dialog " + dialog())
        // J35
        click(R.id.autoroute_button)
        val auto = dialog()!!.view!!
        click(R.id.autoroute_button, auto)
        Host.idleUntil { auto.findViewById<TextView>(R.id.autoroute_status_textview).text == "Autorouting complete" }
        settle()
        println("SAVED2 " + saved() + " chips " + chips())
        click(R.id.autoroute_ok_button, auto)
        // J36
        click(R.id.clear_route_button)
        val clear = dialog()!!.view!!
        click(R.id.clear_route_ok_button, clear)
        Host.idleUntil { saved() == "ESSA DCT ESGG" }
        println("SAVED3 " + saved() + " chips " + chips() + " toast " + ShadowToast.getTextOfLatestToast())
        println("FAIL " + failures)
    }
}
