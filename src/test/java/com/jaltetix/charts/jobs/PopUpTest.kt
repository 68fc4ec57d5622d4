package com.jaltetix.charts.jobs

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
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
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The pop-ups the code gives a fixed size, as a user sees them in a landscape window. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w960dp-h600dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures
class PopUpTest {
    private lateinit var main: MainActivity
    private var last: DialogFragment? = null
    @Volatile private var loaded = false
    @Subscribe fun onLoaded(e: FlightWasLoadedEvent) { loaded = true }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    private fun tap(view: View) { view.performClick(); settle() }
    private fun chip(text: String) = main.findViewById<RecyclerView>(R.id.routelist_recycler_view).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<Chip>(R.id.route_item_chip) }.first { it.text.toString() == text } }

    /** The pop-up just opened, once its window is laid out: each row and button a user taps, and its label, lie whole inside that
     *  window, the label on one line with room for its text. */
    private fun fits(name: String): View {
        Host.idleUntil { (main.supportFragmentManager.findFragmentByTag("dialog") as? DialogFragment).let { it !== last && it?.dialog?.window?.decorView?.width ?: 0 > 0 } }
        settle()
        val popup = (main.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment).also { last = it }
        fun whole(view: View) = Rect().let { view.getGlobalVisibleRect(it) && it.width() == view.width && it.height() == view.height }
        fun texts(view: View): List<TextView> = if (view is TextView) listOf(view) else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOf()
        fun check(view: View) {
            if (!view.isShown) return
            if (view.isClickable) {
                assertTrue("$name: $view cut", whole(view))
                texts(view).filter { it.isShown && it.text.isNotEmpty() }.forEach {
                    assertTrue("$name: ${it.text} wraps or is cut", whole(it) && it.lineCount == 1 && it.layout.getEllipsisCount(0) == 0 &&
                            it.height - it.totalPaddingTop - it.totalPaddingBottom >= it.layout.height && it.layout.getLineWidth(0) <= it.width - it.totalPaddingLeft - it.totalPaddingRight)
                }
            }
            if (view is ViewGroup) (0 until view.childCount).forEach { check(view.getChildAt(it)) }
        }
        check(popup.requireView())
        return popup.requireView()
    }

    /** Each pop-up opened as a user opens it, with a flight ESSA→ESGG loaded whose route holds every kind of chip. */
    @Test
    fun fixedSizePopUpsShowEveryRowAndButtonWhole() {
        main = Host.signIn()
        EventBus.getDefault().register(this)
        val flight = ChartsRepo.postFlight(Flight(null, null, "ESSA", "ESGG", listOf(), "ESSA/19R ARNA1B QQQQQ ARNAX UL100 GELMA GELM2A ESGG/TUVNO.I21", "Test", 2401, null, null, 0))!!
        EventBus.getDefault().post(FlightWasOpenedEvent(flight))
        Host.idleUntil { loaded }
        settle()
        tap(main.layerChangeButton)
        fits("layer")
        tap(chip("QQQQQ"))
        fits("error")
        for (item in listOf("ESSA", "RW19R", "ARNA1B", "→ UL100 56")) {
            chip(item).performLongClick(); settle()
            fits(item)
        }
        chip("NOK").performLongClick(); settle()
        tap(fits("NOK").findViewById(R.id.route_popup_fix_insert_after_button))
        fits("insert fix")
        tap(main.findViewById(R.id.autoroute_button))
        fits("autoroute")
        tap(chip("NOK"))
        tap(main.findViewById(R.id.vhf_add_to_route_button))
        fits("add fix")
        tap(main.findViewById(R.id.search_button))
        tap(main.findViewById(R.id.filter_button))
        fits("search filter")
    }
}
