/*
 * Drives the main screen under Robolectric to edit the route of an opened flight. Each test posts
 * a flight through ChartsRepo and opens it by posting FlightWasOpenedEvent. It waits for
 * FlightWasLoadedEvent, then works the route chips, panels and pop-ups. It then waits until the
 * matching record in StubServers.flights carries the expected route string. The two subscriber
 * methods record every route reload and its errors, so a test can wait for a validation that
 * leaves the saved string unchanged. The helpers find the single pop-up by its "dialog" tag. fits
 * walks a laid-out pop-up and asserts that every tappable view and its labels are shown whole.
 */
package com.jaltetix.charts.jobs

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.Host.settle
import com.jaltetix.charts.R
import com.jaltetix.charts.events.route.FlightWasLoadedEvent
import com.jaltetix.charts.events.route.FlightWasOpenedEvent
import com.jaltetix.charts.events.route.NewRouteLoadedEvent
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.modules.main.fragments.infofragments.InfoFragmentAirwaySegment
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem.RouteListItemType
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.stubs.StubServers
import net.cachapa.expandablelayout.ExpandableLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Route editing on an opened flight (J33–J42): each change is validated by the navdata stand-in and the flight saved;
 *  its pop-ups as a user sees them. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w1280dp-h800dp")
class RouteTest {
    private lateinit var main: MainActivity
    private lateinit var flight: Flight
    @Volatile private var loaded = false
    /**
     * Counts every NewRouteLoadedEvent. A test reads it before an action and waits until it grows,
     * which tells it a validation finished even when the saved route string stays the same.
     */
    @Volatile private var routes = 0
    /**
     * Replaced, not appended, on each route event, so it holds only the latest validation's
     * errors; an empty list means that validation reported none.
     */
    @Volatile private var errors: List<String> = listOf()
    /** The pop-up [fits] last checked. */
    private var last: DialogFragment? = null

    @Subscribe fun onLoaded(e: FlightWasLoadedEvent) { loaded = true }
    /**
     * Runs for each validated route: bumps the counter and keeps the string form of that event's
     * errors.
     */
    @Subscribe fun onRoute(e: NewRouteLoadedEvent) { routes++; errors = e.errors.map { it.toString() } }

    /** Signs in and opens a flight from ESSA to ESGG as the Open flights list does. */
    private fun open(route: String) {
        main = Host.signIn()
        // Registration comes before the open event is posted, so the FlightWasLoadedEvent that
        // follows cannot be missed.
        EventBus.getDefault().register(this)
        // The returned flight carries the id that saved() later looks up; `!!` fails the test at
        // once if the post gave nothing back.
        flight = ChartsRepo.postFlight(Flight(null, null, "ESSA", "ESGG", listOf(), route, "Test", 2401, null, null, 0))!!
        EventBus.getDefault().post(FlightWasOpenedEvent(flight))
        // The load finishes asynchronously, so the test waits for the subscriber to set loaded,
        // then settles the UI before asserting on chips.
        Host.idleUntil { loaded }
        settle()
    }

    /**
     * Reads the route_string of the stub record whose "id" matches the opened flight; `first`
     * throws if no such record exists.
     */
    private fun saved() = StubServers.flights.first { it["id"] == flight.id }["route_string"] as String
    /**
     * Waits for the saved string to equal route exactly, then settles so the chips redraw from the
     * new route before the caller checks them.
     */
    private fun awaitSaved(route: String) = Host.idleUntil { saved() == route }.also { settle() }
    /** The pop-up showing, once it shows (some are opened from a background task). */
    private fun dialog(): View = main.supportFragmentManager.run { Host.idleUntil { findFragmentByTag("dialog")?.view != null }; findFragmentByTag("dialog")!!.view!! }
    /**
     * The panel currently in infoContainer; `!!` fails the test if no info panel is showing.
     */
    private fun info(): Fragment = main.supportFragmentManager.findFragmentById(R.id.infoContainer)!!
    /**
     * By default the id is looked up in the whole window. Passing a pop-up's view limits the
     * search to that pop-up, for ids that may also exist on the screen behind it.
     */
    private fun click(id: Int, root: View = main.window.decorView) { root.findViewById<View>(id).performClick(); settle() }
    /**
     * Reads only the children the RecyclerView has attached, so chips scrolled out of view are
     * absent. It also accepts any other ViewGroup whose children each hold a route_item_chip, such
     * as the add-to-route grid.
     */
    private fun chipViews(root: ViewGroup = main.findViewById<RecyclerView>(R.id.routelist_recycler_view)) =
            (0 until root.childCount).map { root.getChildAt(it).findViewById<Chip>(R.id.route_item_chip) }
    private fun chips() = chipViews().map { it.text.toString() }
    /**
     * Throws NoSuchElementException when no attached chip has exactly this text.
     */
    private fun chip(text: String) = chipViews().first { it.text.toString() == text }
    private fun rows(): List<View> = dialog().findViewById<RecyclerView>(R.id.list).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    private fun pick(name: String) {
        // Rows without a tvName are skipped. The match taps that row's radio button, not the row
        // itself.
        rows().first { it.findViewById<TextView?>(R.id.tvName)?.text == name }.findViewById<View>(R.id.filter_radio_button).performClick()
        settle()
    }

    /**
     * A narrow, short window, so the chip list overflows and the scroll buttons have work to do.
     */
    @Test @Config(qualifiers = "w320dp-h470dp")
    fun routePanelShowsTheFlightAndItsCharts() {
        open("ESSA ARNAX UL100 GELMA ESGG")
        // Airway legs show as their own chip after the fix they start from, labelled with an arrow
        // and the airway name.
        assertEquals(listOf("ESSA", "ARNAX", "→ UL100 56"), chips().take(3))
        assertTrue(main.findViewById<ExpandableLayout>(R.id.route_panel_detail).isExpanded)
        assertEquals("Runways (4)", main.findViewById<TextView>(R.id.runways_button).text)
        // Scrolling right must attach the last chip (the destination); scrolling left brings back
        // the first.
        click(R.id.scroll_right_button)
        assertEquals("ESGG", chips().last())
        click(R.id.scroll_left_button)
        assertEquals("ESSA", chips().first())
        // A plain tap on an airway chip opens that segment's info panel.
        chip("→ UL100 56").performClick(); settle()
        assertTrue(info() is InfoFragmentAirwaySegment)
        click(R.id.show_route_button)
        // Checks the last script run in the web view: a showV2Route call whose final argument is
        // true.
        assertTrue(shadowOf(main.myWebView).lastEvaluatedJavascript.run { contains("showV2Route(") && endsWith(", true);})") })
        click(R.id.destination_textview)
        // The chart list opens asynchronously, so visibility is polled rather than asserted after
        // one settle.
        Host.idleUntil { main.findViewById<View>(R.id.chart_list_container_layout).visibility == View.VISIBLE }
        click(R.id.expand_layout_button)
        assertFalse(main.findViewById<ExpandableLayout>(R.id.route_panel_detail).isExpanded)
    }

    @Test
    fun typedRouteIsCheckedValidatedAndSaved() {
        open("ESSA ARNAX UL100 GELMA ESGG")
        click(R.id.type_route_button)
        val text = dialog().findViewById<EditText>(R.id.type_route_edittext)
        assertEquals("ESSA ARNAX UL100 GELMA ESGG", text.text.toString())
        // A lower-case airport code is refused: the error text shows and nothing is saved.
        text.setText("essa ARNAX T300 BALVI ESGG")
        click(R.id.type_route_save_button, dialog())
        assertEquals(View.VISIBLE, dialog().findViewById<View>(R.id.type_route_error_text).visibility)
        text.setText("ESSA ARNAX T300 BALVI ESGG")
        click(R.id.type_route_save_button, dialog())
        // The accepted route comes back with ODRIN inserted between ARNAX and BALVI on T300. The
        // saved string is the validated route, not the typed text.
        awaitSaved("ESSA ARNAX T300 ODRIN T300 BALVI ESGG")
        // The airway chip now names T300, and ODRIN follows as a fix chip of its own.
        assertEquals(listOf("ESSA", "ARNAX", "→ T300 33", "ODRIN"), chips().take(4))
    }

    @Test
    fun autorouteCalculatesValidatesAndSaves() {
        open("ESSA GELMA ESGG")
        click(R.id.autoroute_button)
        val popup = dialog()
        // The low-airways choice decides which airway network autorouting uses; the expected route
        // below follows from it.
        click(R.id.autoroute_low_airways_radiobutton, popup)
        click(R.id.autoroute_button, popup)
        // Autorouting runs in the background; the status text is the signal that it ended.
        Host.idleUntil { popup.findViewById<TextView>(R.id.autoroute_status_textview).text == "Autorouting complete" }
        // Every leg between an airport and the airway route is saved as DCT.
        awaitSaved("ESSA DCT ARNAX T300 ODRIN T300 BALVI T300 KOPAR DCT ESGG")
    }

    @Test
    fun clearLeavesTheAirportsJoinedDirect() {
        open("ESSA ARNAX UL100 GELMA ESGG")
        click(R.id.clear_route_button)
        // Clearing needs the confirmation pop-up's OK; only then is the route reduced to the two
        // airports.
        click(R.id.clear_route_ok_button, dialog())
        awaitSaved("ESSA DCT ESGG")
        assertEquals(listOf("ESSA", "→ DCT 213", "ESGG"), chips())
    }

    @Test
    fun procedurePopUpPutsRunwaySidStarAndApproachInRoute() {
        open("ESSA ARNAX UL100 GELMA ESGG")
        click(R.id.runways_button)
        pick("RW19R")
        // Picking a runway appends "/19R" to the departure airport. The UL100 leg is saved
        // expanded through NOK and BALVI.
        awaitSaved("ESSA/19R ARNAX UL100 NOK UL100 BALVI UL100 GELMA ESGG")
        click(R.id.departures_button)
        // The SID goes right after the departure airport, before its first fix.
        pick("ARNA1B")
        awaitSaved("ESSA/19R ARNA1B ARNAX UL100 NOK UL100 BALVI UL100 GELMA ESGG")
        click(R.id.arrivals_button)
        // The STAR goes right before the destination airport.
        pick("GELM2A")
        awaitSaved("ESSA/19R ARNA1B ARNAX UL100 NOK UL100 BALVI UL100 GELMA GELM2A ESGG")
        click(R.id.approaches_button)
        val names = rows().mapNotNull { it.findViewById<TextView?>(R.id.tvName)?.text }
        // No approach name may appear in two rows.
        assertEquals(names.distinct(), names)
        pick("ILS RWY 21 (TUVNO)")
        // An approach with a transition is written after the destination as "/TUVNO.I21".
        awaitSaved("ESSA/19R ARNA1B ARNAX UL100 NOK UL100 BALVI UL100 GELMA GELM2A ESGG/TUVNO.I21")
        // The runway shows as its own "RW19R" chip between the airport and the SID.
        assertEquals(listOf("ESSA", "RW19R", "ARNA1B", "ARNAX"), chips().take(4))
        // The "Final" transition is no transition point: the route names the approach alone.
        click(R.id.approaches_button)
        pick("ILS RWY 21 (Final)")
        awaitSaved("ESSA/19R ARNA1B ARNAX UL100 NOK UL100 BALVI UL100 GELMA GELM2A ESGG/I21")
    }

    @Test
    fun routeItemPopUpMovesDeletesAndShowsCharts() {
        // Opens with a SID and runway already in the route, so the chip indexes include those
        // items.
        open("ESSA/19R ARNA1B ARNAX UL100 GELMA ESGG")
        chip("NOK").performLongClick(); settle()
        // NOK moves past BALVI. The airway chips between fixes mean the swap is with the fix two
        // chips away, and both moved legs become DCT.
        click(R.id.route_popup_fix_move_right_button, dialog())
        awaitSaved("ESSA/19R ARNA1B ARNAX DCT BALVI DCT NOK DCT GELMA ESGG")
        chip("BALVI").performLongClick(); settle()
        click(R.id.route_popup_fix_delete_button, dialog())
        // With BALVI deleted, ARNAX and NOK are saved with nothing between them; the DCT before
        // GELMA stays.
        awaitSaved("ESSA/19R ARNA1B ARNAX NOK DCT GELMA ESGG")
        // The SID chart can only be shown once the departure charts have arrived.
        Host.idleUntil { CurrentFlight.departureCharts != null }
        chip("ARNA1B").performLongClick(); settle()
        click(R.id.route_popup_procedure_show_chart_button, dialog())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.chart_viewer_container_layout).visibility)
    }

    @Test
    fun popUpsOpenWhenTheSystemRecreatesTheScreenAreClosed() {
        open("ESSA ARNAX UL100 GELMA ESGG")
        // Each entry opens a pop-up a different way: a long press on a route chip, or the runways
        // button.
        for (popUp in listOf({ chip("GELMA").performLongClick(); settle() }, { click(R.id.runways_button) })) {
            popUp()
            // Called only to wait until the pop-up is really showing before the screen is
            // recreated.
            dialog()
            // Recreation gives a new activity instance, so main is replaced; later lookups must
            // use the new one.
            main = Host.screen(main).recreate().get() as MainActivity
            settle()
            // After recreation no fragment may hold the "dialog" tag: the pop-up is gone, not
            // restored.
            assertNull(main.supportFragmentManager.findFragmentByTag("dialog"))
        }
    }

    @Test
    fun fixIsInsertedByItsIdentifierOrShownAsAnError() {
        open("ESSA ARNAX UL100 GELMA ESGG")
        chip("GELMA").performLongClick(); settle()
        click(R.id.route_popup_fix_insert_after_button, dialog())
        // Typed in lower case; the saved route below shows it as TUVNO after GELMA.
        dialog().findViewById<EditText>(R.id.insert_ident_textview).setText("tuvno")
        click(R.id.insert_ident_add_button, dialog())
        awaitSaved("ESSA ARNAX UL100 NOK UL100 BALVI UL100 GELMA TUVNO ESGG")
        chip("ARNAX").performLongClick(); settle()
        click(R.id.route_popup_fix_insert_before_button, dialog())
        // An identifier no navdata knows, so validation must report it.
        dialog().findViewById<EditText>(R.id.insert_ident_textview).setText("QQQQQ")
        click(R.id.insert_ident_add_button, dialog())
        // Waits for the route event that carries this validation's errors. The toast below is
        // checked only after that.
        Host.idleUntil { errors.isNotEmpty() }
        settle()
        assertEquals("Unknown fix QQQQQ", ShadowToast.getTextOfLatestToast())
        // The unknown fix stays in the route as a chip before ARNAX, and the flight stays loaded.
        assertEquals(listOf("ESSA", "QQQQQ", "ARNAX"), chips().take(3))
        assertTrue(CurrentFlight.loaded)
    }

    @Test
    fun fixFromItsInfoPanelIsAddedWhereChosen() {
        open("ESSA ARNAX UL100 GELMA ESGG")
        // A plain tap on a fix chip opens that fix's info panel, which holds the add-to-route
        // button.
        chip("NOK").performClick(); settle()
        click(R.id.vhf_add_to_route_button, info().view!!)
        assertEquals("Where do you want to insert NOK?", dialog().findViewById<TextView>(R.id.add_to_route_title).text)
        // Adding stays disabled until a position in the route is chosen.
        assertFalse(dialog().findViewById<View>(R.id.add_fix_to_route_add_button).isEnabled)
        // The pop-up lists the route's fixes as chips in a grid; GELMA is the anchor and the radio
        // button picks after.
        chipViews(dialog().findViewById(R.id.add_to_route_gridlayout)).first { it.text == "GELMA" }.performClick()
        click(R.id.insert_after_radio_button, dialog())
        click(R.id.add_fix_to_route_add_button, dialog())
        // The fix is joined to GELMA by DCT and also stays at its earlier place on UL100.
        awaitSaved("ESSA ARNAX UL100 NOK UL100 BALVI UL100 GELMA DCT NOK ESGG")
    }

    @Test
    fun procedurePanelsSetTheirProcedureInRouteOnce() {
        open("ESSA/19R ARNA1B ARNAX UL100 GELMA GELM2A ESGG")
        // The SID and the STAR go through the same steps, each checked against its own list item
        // type.
        for ((procedure, type) in listOf("ARNA1B" to RouteListItemType.SID, "GELM2A" to RouteListItemType.STAR)) {
            chip(procedure).performClick(); settle()
            val panel = info().view!!
            assertEquals(procedure, panel.findViewById<TextView>(R.id.info_sid_name).text.toString())
            // The linked chart's label must end with the procedure name.
            assertTrue(panel.findViewById<TextView>(R.id.linked_chart_textview).text.endsWith(" $procedure"))
            // The route string does not change here, so the test waits on the route event counter
            // instead of the saved string.
            val before = routes
            click(R.id.procedure_set_in_route_button, panel)
            Host.idleUntil { routes > before }
            assertEquals(listOf<String>(), errors)
            // Setting a procedure that is already in the route must not add a second item of its
            // type.
            assertEquals(1, CurrentFlight.routeList!!.count { it.type == type })
        }
    }

    @Test
    fun routeStringsAndEdgeFixesFollowTheValidatedRoute() {
        open("ESSA/26 ARNA1B ARNAX UL100 GELMA GELM2A ESGG/TUVNO.I21")
        // Covers an approach with a transition, a runway alone after the destination, and an
        // approach without a transition. Each must come back unchanged after going through the
        // compact route list.
        for (route in listOf("ESSA/26 ARNA1B ARNAX UL100 GELMA GELM2A ESGG/TUVNO.I21", "ESSA BALVI UM200 HAL ESGG/03", "ESSA ARNAX T300 BALVI ESGG/I21")) {
            CurrentFlight.updateRoutePanelList(route)
            assertEquals(route, CurrentFlight.createRouteStringFromFlight(CurrentFlight.compactRouteList!!))
        }
        CurrentFlight.updateRoutePanelList("ESSA/26 ARNA1B ARNAX UL100 GELMA GELM2A ESGG")
        // The edge fixes are the first fix after the SID and the last fix before the STAR, not the
        // airports.
        assertEquals("ARNAX", CurrentFlight.getLeftFix()!!.identifier)
        assertEquals("GELMA", CurrentFlight.getRightFix()!!.identifier)
        // The STAR's transition point is the fix it starts from.
        assertEquals("GELMA", CurrentFlight.star!!.selectedTransitionPoint)
    }

    @Test
    fun fixMovesSwapWithTheFixTwoAwayAndStopAtTheEnds() {
        open("ESSA ARNAX DCT NOK DCT GELMA ESGG")
        chip("GELMA").performLongClick(); settle()
        // GELMA moves one fix left, past the DCT chip between them, and trades places with NOK.
        click(R.id.route_popup_fix_move_left_button, dialog())
        awaitSaved("ESSA ARNAX DCT GELMA DCT NOK ESGG")
        // ARNAX is the first fix and NOK now the last, so moving them outward must change nothing.
        // Only a route event shows that the move was handled.
        for ((fix, button) in listOf("ARNAX" to R.id.route_popup_fix_move_left_button, "NOK" to R.id.route_popup_fix_move_right_button)) {
            val before = routes
            chip(fix).performLongClick(); settle()
            click(button, dialog())
            Host.idleUntil { routes > before }
            settle()
        }
        // The full chip list proves both end moves were no-ops after the single swap.
        assertEquals(listOf("ESSA", "ARNAX", "→ DCT 160", "GELMA", "→ DCT 105", "NOK", "ESGG"), chips())
    }

    @Test
    fun failedValidationUnloadsTheFlight() {
        open("ESSA ARNAX UL100 GELMA ESGG")
        // Clears toasts from the first flight's load, so the wait below sees only the new one.
        ShadowToast.reset()
        // A flight with an empty route string, opened as a second flight over the first.
        EventBus.getDefault().post(FlightWasOpenedEvent(ChartsRepo.postFlight(Flight(null, null, "ESSA", "ESGG", listOf(), "", "Empty", 2401, null, null, 0))!!))
        Host.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        settle()
        assertEquals("The flight could not be loaded, please try again", ShadowToast.getTextOfLatestToast())
        // After the failed load the route list is emptied, not left showing the earlier flight.
        assertEquals(0, main.findViewById<RecyclerView>(R.id.routelist_recycler_view).adapter!!.itemCount)
    }

    /** The pop-up just opened, once its window is laid out: each row and button a user taps, and its label, lie whole inside that
     *  window, the label on one line with room for its text. */
    private fun fits(name: String): View {
        // Waits for a pop-up instance different from the one checked last, with its window laid
        // out to a width above zero. Otherwise a call could re-check the old pop-up or measure one
        // that is not drawn yet.
        Host.idleUntil { (main.supportFragmentManager.findFragmentByTag("dialog") as? DialogFragment).let { it !== last && it?.dialog?.window?.decorView?.width ?: 0 > 0 } }
        settle()
        // Remembered so that the next call waits for the next pop-up.
        val popup = (main.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment).also { last = it }
        // False when any part of the view is clipped by an ancestor or the window: the visible
        // rectangle must equal the view's full size.
        fun whole(view: View) = Rect().let { view.getGlobalVisibleRect(it) && it.width() == view.width && it.height() == view.height }
        // Button is a TextView, so a button yields itself; a layout yields every TextView inside
        // it.
        fun texts(view: View): List<TextView> = if (view is TextView) listOf(view) else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else listOf()
        fun check(view: View) {
            // A view not shown is skipped along with its whole subtree.
            if (!view.isShown) return
            if (view.isClickable) {
                assertTrue("$name: $view cut", whole(view))
                texts(view).filter { it.isShown && it.text.isNotEmpty() }.forEach {
                    // A label passes only if it is whole, on one line with nothing ellipsized, and
                    // its text fits inside the padding both ways. For example, a 120 px wide label
                    // with 8 px padding on each side leaves 104 px, so a first line of 110 px
                    // fails.
                    assertTrue("$name: ${it.text} wraps or is cut", whole(it) && it.lineCount == 1 && it.layout.getEllipsisCount(0) == 0 &&
                            it.height - it.totalPaddingTop - it.totalPaddingBottom >= it.layout.height && it.layout.getLineWidth(0) <= it.width - it.totalPaddingLeft - it.totalPaddingRight)
                }
            }
            // Children are visited whether or not the parent is clickable, so tappable views
            // nested anywhere are checked.
            if (view is ViewGroup) (0 until view.childCount).forEach { check(view.getChildAt(it)) }
        }
        check(popup.requireView())
        // Returned so that a caller can click inside the pop-up it just checked.
        return popup.requireView()
    }

    /** Each pop-up the code gives a fixed size, opened as a user opens it in a landscape window, with a route that holds
     *  every kind of chip. */
    @Test @Config(qualifiers = "w960dp-h600dp-land") @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures
    fun fixedSizePopUpsShowEveryRowAndButtonWhole() {
        // QQQQQ is unknown, so the list gains an error chip. Together with the runway, SID,
        // airway, STAR and approach, the route holds every kind of chip.
        open("ESSA/19R ARNA1B QQQQQ ARNAX UL100 GELMA GELM2A ESGG/TUVNO.I21")
        click(R.id.layer_change_button)
        fits("layer")
        // A plain tap on the error chip opens the error pop-up.
        chip("QQQQQ").performClick(); settle()
        fits("error")
        for (item in listOf("ESSA", "RW19R", "ARNA1B", "→ UL100 56")) {
            chip(item).performLongClick(); settle()
            fits(item)
        }
        chip("NOK").performLongClick(); settle()
        // The insert-after button is looked up inside the NOK pop-up that fits just checked.
        click(R.id.route_popup_fix_insert_after_button, fits("NOK"))
        fits("insert fix")
        click(R.id.autoroute_button)
        fits("autoroute")
        chip("NOK").performClick(); settle()
        click(R.id.vhf_add_to_route_button)
        fits("add fix")
        click(R.id.search_button)
        // The filter pop-up opens from the search panel, so search must be opened first.
        click(R.id.filter_button)
        fits("search filter")
    }
}
