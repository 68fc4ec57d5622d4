/*
 * Exercises the user's flights on the main screen: listing, sorting, deleting, opening, unloading,
 * creating, editing and importing them, plus FlightsComparator on its own. Flights are seeded by
 * posting them to the server through ChartsRepo and then reached through the open-flights dialog.
 * Pop-ups are found under the fragment tag 'dialog', and helpers idle the main looper until it
 * holds the expected type. Results are checked in CurrentFlight's process-wide state, in the last
 * script sent to the map WebView, and in the records StubServers.flights holds. Each test stores
 * its activity in main so the @After hook can unregister it from the EventBus.
 */
package com.jaltetix.charts.jobs

import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.AppTestRunner
import com.jaltetix.charts.Host
import com.jaltetix.charts.R
import com.jaltetix.charts.events.route.CreateNewFlightEvent
import com.jaltetix.charts.events.route.FlightWasLoadedEvent
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.modules.main.fragments.flights.AutoCompleteAdapter
import com.jaltetix.charts.modules.main.fragments.flights.EditFlightFragment
import com.jaltetix.charts.modules.main.fragments.flights.FlightsComparator
import com.jaltetix.charts.modules.main.fragments.flights.NewFlightPopUpFragment
import com.jaltetix.charts.modules.main.fragments.flights.NewFlightStartPopUpFragment
import com.jaltetix.charts.modules.main.fragments.flights.OpenFlightsFragment
import com.jaltetix.charts.modules.main.fragments.loader.LoaderFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.AlternatesFragment
import com.jaltetix.charts.modules.main.fragments.simbrief.SimbriefPopUpFragment
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.Settings
import com.jaltetix.charts.stubs.StubServers
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs J24–J32: the user's flights, from the open-flights dialog on. */
@RunWith(AppTestRunner::class)
class FlightsTest {
    /**
     * Set by each test from Host.signIn; lateinit lets leave() tell whether a test got that far.
     */
    private lateinit var main: MainActivity

    /** The activity stays registered on the process-wide bus otherwise, and would take later tests' events. */
    @After
    fun leave() {
        if (::main.isInitialized) EventBus.getDefault().unregister(main)
    }

    /**
     * Posts an ESSA to ESGG flight with ESMS as alternate and returns the server's copy, which
     * carries the id later lookups match on. The !! fails the test if the post yields null.
     */
    private fun post(name: String, route: String = "ESSA DCT ESGG") =
        ChartsRepo.postFlight(Flight(null, null, "ESSA", "ESGG", listOf("ESMS"), route, name, 2401, null, null, 1))!!

    /**
     * These tests look up every pop-up under the 'dialog' tag; null means none is shown.
     */
    private fun shown(): Fragment? = main.supportFragmentManager.findFragmentByTag("dialog")

    /**
     * Waits until the fragment under the tag is a T. The reified T lets the is-check run at
     * runtime, and a dialog of another type keeps waiting until timeout.
     */
    private inline fun <reified T : Fragment> dialog(): T {
        Host.idleUntil { shown() is T }
        return shown() as T
    }

    /**
     * Idling the main looper right after the click runs the work it posted, so the next assertion
     * sees its effects.
     */
    private fun click(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openFlights(): OpenFlightsFragment {
        click(main.findViewById(R.id.open_flights_button))
        // flightList is filled in the background after the dialog appears, so it is awaited before
        // the dialog is returned.
        return dialog<OpenFlightsFragment>().also { flights -> Host.idleUntil { flights.flightList != null } }
    }

    /**
     * If no flight has the name, indexOfFirst gives -1 and the wait below times out.
     */
    private fun row(flights: OpenFlightsFragment, name: String): View {
        val index = flights.flightList!!.indexOfFirst { it.name == name }
        val list = flights.requireView().findViewById<RecyclerView>(R.id.chartRoutesList)
        // Only laid-out rows have view holders, so the list is scrolled to the flight first.
        list.scrollToPosition(index)
        Host.idleUntil { list.findViewHolderForAdapterPosition(index) != null }
        return list.findViewHolderForAdapterPosition(index)!!.itemView
    }

    /** Saves a flight, then opens it from the list (J24 → J26) and waits until it is loaded. */
    private fun open(name: String, route: String = "ESSA DCT ESGG"): Flight {
        val flight = post(name, route)
        // Tapping the row's content view opens the flight.
        click(row(openFlights(), name).findViewById(R.id.content))
        awaitLoaded { it.id == flight.id }
        return flight
    }

    /**
     * Loaded alone is not enough: the predicate picks the intended flight, and no dialog may
     * remain, so a pop-up left over from loading cannot leak into the next step.
     */
    private fun awaitLoaded(which: (Flight) -> Boolean) =
        Host.idleUntil { CurrentFlight.loaded && which(CurrentFlight.flight) && shown() == null }

    /**
     * The server's stored record of the flight, a map keyed by JSON field; first throws if the
     * flight is no longer there.
     */
    private fun saved(flight: Flight) = StubServers.flights.first { it["id"] == flight.id }

    private fun lastScript() = shadowOf(main.myWebView).lastEvaluatedJavascript

    @Test
    fun openFlightsListsTheFlightsAndSortsThem() {
        main = Host.signIn()
        post("Sort A")
        Thread.sleep(5) // a later date_modified
        post("Sort B")
        val flights = openFlights()
        fun order() = flights.flightList!!.map { it.name }.filter { it.startsWith("Sort ") }
        // Only flights named here are compared, since the server keeps the flights of other tests.
        assertEquals(listOf("Sort A", "Sort B"), order())
        val row = row(flights, "Sort B")
        assertEquals("ESSA – ESGG", row.findViewById<TextView>(R.id.flight_airports_textview).text)
        assertTrue(row.findViewById<TextView>(R.id.date_textview).text.startsWith("Last updated: "))
        click(flights.requireView().findViewById(R.id.name_sort_textfield))
        assertEquals(listOf("Sort A", "Sort B"), order())
        click(flights.requireView().findViewById(R.id.sort_order_button))
        assertEquals(listOf("Sort B", "Sort A"), order())
        // The chosen direction persists when the sort field changes: date descending puts the
        // later Sort B first.
        click(flights.requireView().findViewById(R.id.date_sort_textfield))
        assertEquals(listOf("Sort B", "Sort A"), order())
    }

    @Test
    fun swipedFlightIsDeleted() {
        main = Host.signIn()
        val flight = post("Delete me")
        val flights = openFlights()
        val row = row(flights, "Delete me")
        // A press at x 200 and a move to x 20 drag the row 180 px left. scrollX above 0 shows the
        // row scrolled to reveal its right-hand action.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200f, 10f, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 20f, 10f, 0))
        assertTrue(row.scrollX > 0)
        // Tapping the revealed action removes the flight from the dialog's list at once; the
        // server delete follows asynchronously.
        click(row.findViewById(R.id.right))
        assertTrue(flights.flightList!!.none { it.id == flight.id })
        Host.idleUntil { StubServers.flights.none { it["id"] == flight.id } }
    }

    @Test
    fun tappedFlightIsOpenedWithProceduresRouteAndPinboard() {
        main = Host.signIn()
        open("Open me", "ESSA/19R ARNA1B ARNAX UL100 GELMA GELM2A ESGG/TUVNO.I21")
        // CurrentFlight's procedure lists are filled from the validated route.
        assertEquals(listOf("ARNA1B"), CurrentFlight.sids.map { it.identifier })
        assertEquals(listOf("GELM2A"), CurrentFlight.stars.map { it.identifier })
        // The approaches hold two entries, I21 and R03.
        assertEquals(listOf("I21", "R03"), CurrentFlight.approaches.map { it.identifier })
        assertTrue(lastScript().contains("showV2Route("))
        assertTrue(main.findViewById<RecyclerView>(R.id.routelist_recycler_view).adapter!!.itemCount > 0)
        // The pinboard takes its origin and alternates from the flight that was posted.
        assertEquals("ESSA", CurrentFlight.pinboard!!.originIcao)
        assertEquals(listOf("ESMS"), CurrentFlight.pinboard!!.alternateIcaos)
    }

    @Test
    fun aFlightThatLoadsWhileTheAppIsAwayClosesItsLoaderOnReturn() {
        main = Host.signIn()
        // The loader is shown, then the activity is paused, has its state saved and is stopped.
        // The loaded event arrives in that state, where a fragment transaction may no longer be
        // committed.
        main.showLoaderFragment()
        dialog<LoaderFragment>()
        Host.screen(main).pause().saveInstanceState(Bundle()).stop()
        EventBus.getDefault().post(FlightWasLoadedEvent())
        Host.screen(main).start().resume()
        // The loader must be gone after resume, so the event received while stopped has to take
        // effect then.
        Host.idleUntil { shown() == null }
    }

    @Test
    fun flightWhoseRouteFailsValidationGivesTheMessage() {
        main = Host.signIn()
        // An empty route string fails validation on load, and a toast with this exact text is
        // awaited.
        post("No route", "")
        click(row(openFlights(), "No route").findViewById(R.id.content))
        Host.idleUntil { ShadowToast.getTextOfLatestToast() == "The flight could not be loaded, please try again" }
    }

    @Test
    fun unloadClearsTheMapRoutePanelAndPinboard() {
        main = Host.signIn()
        open("Unload me")
        val flights = openFlights()
        assertEquals(View.VISIBLE, flights.requireView().findViewById<View>(R.id.current_flight_layout).visibility)
        click(flights.requireView().findViewById(R.id.unload_current_flight_button))
        Host.idleUntil { !CurrentFlight.loaded }
        // After the unload, the last script is the clear call itself, with nothing sent after it.
        assertEquals("window.NGCharts.component.mapService.clearMapFromFlightRelatedObjects()", lastScript())
        assertEquals(0, main.findViewById<RecyclerView>(R.id.routelist_recycler_view).adapter!!.itemCount)
        assertEquals(0, main.pinboardFragment.recyclerView.adapter!!.itemCount)
        assertEquals(View.GONE, openFlights().requireView().findViewById<View>(R.id.current_flight_layout).visibility)
    }

    @Test
    fun flightMadeByHandWithAutorouteIsSavedAndOpened() {
        main = Host.signIn()
        click(openFlights().requireView().findViewById(R.id.create_flight_button))
        val maker = dialog<NewFlightPopUpFragment>()
        val suggestions = maker.originAirportTextView.adapter as AutoCompleteAdapter
        // The adapter's filter runs in the background, so its count is awaited before the single
        // suggestion is read.
        suggestions.filter.filter("ARL")
        Host.idleUntil { suggestions.count == 1 }
        assertEquals("ESSA", suggestions.getItem(0))
        // ZZZZ makes the save fail, with the ICAO error set on the origin field.
        maker.originAirportTextView.setText("ZZZZ")
        maker.destinationAirportTextView.setText("ESGG")
        click(maker.saveButton)
        assertEquals("Please enter a valid ICAO code.", maker.originAirportTextView.error)
        maker.originAirportTextView.setText("ESSA")
        maker.alternative1AirportTextView.setText("ESMS")
        maker.nameTextView.setText("By hand")
        // With autoroute checked, the saved flight's route includes the UL100 airway asserted
        // below.
        maker.autorouteCheckBox.isChecked = true
        click(maker.saveButton)
        awaitLoaded { it.name == "By hand" }
        val flight = saved(CurrentFlight.flight)
        assertEquals(listOf("ESMS"), flight["alternate_airports"])
        // Numbers in the server's records are Long, so 1L is compared.
        assertEquals(1L, flight["chart_mode"])
        assertTrue(CurrentFlight.routeList!!.any { it.type.name == "AIRWAY" && it.airway.airway_ident == "UL100" })
    }

    @Test
    fun saveCannotBeTappedAgainWhileTheFlightIsSaved() {
        main = Host.signIn()
        click(openFlights().requireView().findViewById(R.id.create_flight_button))
        val maker = dialog<NewFlightPopUpFragment>()
        maker.originAirportTextView.setText("ESSA")
        maker.destinationAirportTextView.setText("ESGG")
        maker.nameTextView.setText("Tapped twice")
        // performClick without idling: the button must already be disabled inside the click,
        // before any posted work runs.
        maker.saveButton.performClick()
        assertFalse(maker.saveButton.isEnabled)
        awaitLoaded { it.name == "Tapped twice" }
        // Exactly one flight with this name reached the server.
        assertEquals(1, StubServers.flights.count { it["name"] == "Tapped twice" })
    }

    @Test
    fun airportFieldsAreCheckedAgainstTheAirportList() {
        main = Host.signIn()
        // Opens the maker directly, without going through the open-flights dialog.
        main.showNewFlightPopup()
        with(dialog<NewFlightPopUpFragment>()) {
            // An empty origin fails with the required-field message.
            assertFalse(validateAirport(originAirportTextView, "origin"))
            assertEquals("You must enter an origin airport.", originAirportTextView.error)
            // An empty alternate passes; a three-letter alternate fails as not an ICAO code; ESMS
            // as destination passes.
            assertTrue(validateAlternateAirport(alternative1AirportTextView))
            alternative2AirportTextView.setText("ESM")
            assertFalse(validateAlternateAirport(alternative2AirportTextView))
            assertEquals("Please enter a valid ICAO code.", alternative2AirportTextView.error)
            destinationAirportTextView.setText("ESMS")
            assertTrue(validateAirport(destinationAirportTextView, "destination"))
        }
    }

    @Test
    fun simBriefPlanBecomesAnOpenedFlight() {
        main = Host.signIn()
        // The plan-import dialog needs a username set before it fetches a plan.
        Settings.setSimbriefUser("simpilot")
        click(openFlights().requireView().findViewById(R.id.simbrief_button))
        val simbrief = dialog<SimbriefPopUpFragment>()
        // The OK button appears once the plan has been fetched, and its label names the route with
        // an en dash.
        Host.idleUntil { simbrief.okButton.visibility == View.VISIBLE }
        assertEquals("Use ESSA\u2013ESGG", simbrief.okButton.text)
        click(simbrief.okButton)
        // The imported flight's name is built from origin, destination and callsign.
        awaitLoaded { it.name == "ESSA-ESGG (SAS123)" }
        assertEquals(listOf("ESMS"), CurrentFlight.flight.alternateAirports)
        assertEquals("ARNA1B", CurrentFlight.sid?.identifier)
    }

    @Test
    fun newFlightChooserLeadsToTheMakerAndToSimBrief() {
        main = Host.signIn()
        // A blank username counts as unset: the import dialog asks for one, and its cancel button
        // reads 'Ok'.
        Settings.setSimbriefUser(" ")
        // The chooser is opened by posting the event twice; each time its dialog is awaited before
        // a button is clicked.
        EventBus.getDefault().post(CreateNewFlightEvent())
        click(dialog<NewFlightStartPopUpFragment>().manualButton)
        dialog<NewFlightPopUpFragment>()
        EventBus.getDefault().post(CreateNewFlightEvent())
        click(dialog<NewFlightStartPopUpFragment>().simbriefButton)
        val simbrief = dialog<SimbriefPopUpFragment>()
        assertEquals("Please enter SimBrief username in Settings.", simbrief.titleTextView.text)
        assertEquals("Ok", simbrief.cancelButton.text)
    }

    @Test
    fun editedFlightIsSavedWithPut() {
        main = Host.signIn()
        val flight = open("Edit me")
        click(openFlights().requireView().findViewById(R.id.edit_current_flight_button))
        val edit = dialog<EditFlightFragment>()
        assertEquals("Edit me", edit.nameTextView.text.toString())
        assertEquals("ESMS", edit.alternative1AirportTextView.text.toString())
        // A name of only a space is refused as empty.
        edit.nameTextView.setText(" ")
        click(edit.saveButton)
        assertEquals("You must give your flight a name.", edit.nameTextView.error)
        edit.nameTextView.setText("Edited")
        edit.alternative2AirportTextView.setText("ESGG")
        // Choosing IFR stores chart_mode 0 on the server.
        edit.ifrButton.isChecked = true
        click(edit.saveButton)
        // The PUT is awaited by polling the server record until the name changes and the dialog
        // has closed.
        Host.idleUntil { saved(flight)["name"] == "Edited" && shown() == null }
        // The existing alternate stays first and the new one is appended.
        assertEquals(listOf("ESMS", "ESGG"), saved(flight)["alternate_airports"])
        assertEquals(0L, saved(flight)["chart_mode"])
    }

    @Test
    fun alternatesPopUpListsTheAlternatesAndLeadsToEdit() {
        main = Host.signIn()
        open("Alternates")
        click(main.findViewById(R.id.alternates_button))
        val alternates = dialog<AlternatesFragment>()
        val list = alternates.requireView().findViewById<RecyclerView>(R.id.geo_search_fragment_list)
        // One row, for the flight's single alternate ESMS.
        Host.idleUntil { list.childCount == 1 }
        assertTrue(list.getChildAt(0).findViewById<TextView>(R.id.favorites_name_textview).text.startsWith("(ESMS/"))
        click(list.getChildAt(0))
        // Tapping it shows ESMS on the map.
        Host.idleUntil { lastScript().contains("showAirport(") && lastScript().contains("\"ESMS\"") }
        // The edit button leads on to the edit dialog.
        click(alternates.requireView().findViewById(R.id.favorites_fragment_edit_button))
        dialog<EditFlightFragment>()
    }

    @Test
    fun routeStringIsRebuiltFromTheValidatedRoute() {
        main = Host.signIn()
        val withProcedures = open("Procedures", "ESSA/19R ARNA1B ARNAX UL100 GELMA GELM2A ESGG/TUVNO.I21")
        // After loading, the app saves a route string rebuilt from the validated route, so the
        // test waits until the server copy differs from the posted one.
        Host.idleUntil { saved(withProcedures)["route_string"] != "ESSA/19R ARNA1B ARNAX UL100 GELMA GELM2A ESGG/TUVNO.I21" }
        // The UL100 segment from ARNAX to GELMA is written out through NOK and BALVI, each
        // followed by the airway again.
        assertEquals("ESSA/19R ARNA1B ARNAX UL100 NOK UL100 BALVI UL100 GELMA GELM2A ESGG/TUVNO.I21", saved(withProcedures)["route_string"])
        val withRunway = open("Arrival runway", "ESSA ARNAX T300 BALVI ESGG/21")
        Host.idleUntil { saved(withRunway)["route_string"] != "ESSA ARNAX T300 BALVI ESGG/21" }
        // The same holds for T300, with ODRIN inserted, and the arrival runway form ESGG/21 is
        // kept.
        assertEquals("ESSA ARNAX T300 ODRIN T300 BALVI ESGG/21", saved(withRunway)["route_string"])
    }

    @Test
    fun flightsComparatorComparesDatesAsInstants() {
        fun flight(name: String, modified: String) = Flight(null, null, "ESSA", "ESGG", listOf(), "", name, 0, null, modified, 0)
        // Both times fall on the same day. 10:00+0200 is 08:00 UTC, earlier than 09:00 UTC
        // although its clock time is later, so an ascending date sort puts 'early' first only if
        // offsets are honoured.
        val flights = listOf(flight("early", "2024-05-01T10:00:00.000+0200"), flight("late", "2024-05-01T09:00:00.000+0000"))
        fun sorted(mode: Int, order: Int) = flights.sortedWith(FlightsComparator().setMode(mode).setOrder(order)).map { it.name }
        assertEquals(listOf("early", "late"), sorted(FlightsComparator.DATE, FlightsComparator.ASC))
        assertEquals(listOf("late", "early"), sorted(FlightsComparator.DATE, FlightsComparator.DESC))
        // Mode 7, not one of the named modes, leaves this input in the same order.
        assertEquals(listOf("early", "late"), sorted(7, FlightsComparator.ASC))
    }
}
