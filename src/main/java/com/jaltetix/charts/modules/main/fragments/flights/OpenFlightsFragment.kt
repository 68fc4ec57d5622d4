/*
 * Shows the user's saved flights in a dialog. The flights are loaded from ChartsRepo on a
 * background task, sorted with FlightsComparator by name or date in either of two orders, and
 * handed to FlightsRecyclerViewAdapter. onCreateView binds the views, wires the sort toggles and
 * action buttons, then starts the first load, which fades the list in and the loader out. Each
 * action posts an EventBus event from a background task and pops the back stack at once. The
 * adapter reports taps and deletions back through FlightFragmentDelegate.
 */
package com.jaltetix.charts.modules.main.fragments.flights

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.jaltetix.charts.R
import com.jaltetix.charts.events.route.EditCurrentFlightEvent
import com.jaltetix.charts.events.route.FlightWasOpenedEvent
import com.jaltetix.charts.events.route.ShowSimBriefEvent
import com.jaltetix.charts.events.route.UnloadFlightEvent
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.RuntimeModel

import java.util.Collections

import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

/**
 * A fragment representing a list of Items.
 */
class OpenFlightsFragment : DialogFragment(), FlightFragmentDelegate, AnkoLogger {

    /**
     * Stays null until the first successful load. updateFlightList sorts this same list in place
     * before building an adapter over it.
     */
    var flightList: MutableList<Flight>? = null
    /**
     * Replaced by a new adapter on every updateFlightList call instead of being notified of
     * changes.
     */
    lateinit var adapter: FlightsRecyclerViewAdapter

    /**
     * Toggles between 2 and 3 on each tap of sortOrderButton and is passed to
     * FlightsComparator.setOrder. It starts at 2, which pairs with asc_desc_icon.
     */
    private var sortOrder = 2
    /**
     * A value of 0 is set by the date button and 1 by the name button. The start value of 0
     * matches the date button being highlighted in onCreateView.
     */
    private var sortMode = 0

    private lateinit var flightsRecyclerView: RecyclerView
    private lateinit var nameSortButton: TextView
    private lateinit var dateSortButton: TextView
    private lateinit var sortOrderButton: ImageView
    private lateinit var createFlightButton: Button
    private lateinit var simBriefButton: Button
    private lateinit var editFlightButton: Button
    private lateinit var unloadFlightButton: Button
    private lateinit var currentFlightLayout: LinearLayout
    private lateinit var loaderAnim: LottieAnimationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        // Throws if the fragment has no activity. Tablets get a 320 by 500 dp window and other
        // devices 320 by 430; dip converts these to pixels.
        if (RuntimeModel.isTablet(this.activity ?: throw NullPointerException())) {
            dialog?.window?.setLayout(requireActivity().dip(320), requireActivity().dip(500))
        } else {
            dialog?.window?.setLayout(requireActivity().dip(320), requireActivity().dip(430))
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.open_flights_fragment_list, container, false)

        flightsRecyclerView = view.findViewById(R.id.chartRoutesList)
        nameSortButton = view.findViewById(R.id.name_sort_textfield)
        dateSortButton = view.findViewById(R.id.date_sort_textfield)
        sortOrderButton = view.findViewById(R.id.sort_order_button)
        // Highlighted first because sortMode starts at 0, the date mode.
        dateSortButton.setTextColor(ContextCompat.getColor(view.context, R.color.selection_color))
        createFlightButton = view.findViewById(R.id.create_flight_button)
        simBriefButton = view.findViewById(R.id.simbrief_button)
        unloadFlightButton = view.findViewById(R.id.unload_current_flight_button)
        currentFlightLayout = view.findViewById(R.id.current_flight_layout)
        editFlightButton = view.findViewById(R.id.edit_current_flight_button)
        loaderAnim = view.findViewById(R.id.loader_anim)

        val manager = LinearLayoutManager(flightsRecyclerView.context)
        flightsRecyclerView.layoutManager = manager

        // Kept invisible until getNewFlights animates it to alpha 1 after a successful load.
        flightsRecyclerView.alpha = 0f

        // The sort listeners are set before the load, so a tap that comes before data arrives goes
        // through updateFlightList's null branch and starts another fetch.
        setupClickListeners()

        // Get the new flights
        getNewFlights(true)

        createFlightButton.setOnClickListener {
            // The event is posted on a background thread while popBackStackImmediate runs on the
            // UI thread right away, so the dialog may close before any subscriber handles the
            // event.
            task { EventBus.getDefault().post(ShowFlightMakerEvent())}
            activity?.supportFragmentManager?.popBackStackImmediate()
        }

        simBriefButton.setOnClickListener {
            task { EventBus.getDefault().post(ShowSimBriefEvent())}
            activity?.supportFragmentManager?.popBackStackImmediate()
        }

        // The current-flight controls show only while CurrentFlight.loaded is true. This is read
        // once, when the view is created.
        currentFlightLayout.visibility = if (!CurrentFlight.loaded) {
            View.GONE
        } else {
            View.VISIBLE
        }
        unloadFlightButton.setOnClickListener {
            task { EventBus.getDefault().post(UnloadFlightEvent()) }
            activity?.supportFragmentManager?.popBackStackImmediate()
        }

        editFlightButton.setOnClickListener {
            task { EventBus.getDefault().post(EditCurrentFlightEvent())}
            activity?.supportFragmentManager?.popBackStackImmediate()
        }

        return view
    }

    private fun setupClickListeners() {

        nameSortButton.setOnClickListener {
            // Tapping the mode that is already active does nothing, so it neither re-sorts nor
            // rebuilds the adapter.
            if (sortMode != 1) {
                sortMode = 1
                nameSortButton.setTextColor(ContextCompat.getColor(it.context, R.color.selection_color))
                dateSortButton.setTextColor(ContextCompat.getColor(it.context, R.color.white))
                updateFlightList()
            }
        }

        dateSortButton.setOnClickListener {
            if (sortMode != 0) {
                sortMode = 0
                nameSortButton.setTextColor(ContextCompat.getColor(it.context, R.color.white))
                dateSortButton.setTextColor(ContextCompat.getColor(it.context, R.color.selection_color))
                updateFlightList()
            }
        }

        sortOrderButton.setOnClickListener {
            // Flips between 2 and 3 and swaps the icon, then always re-sorts.
            if (sortOrder == 2) {
                sortOrder = 3
                sortOrderButton.setImageDrawable(resources.getDrawable(R.drawable.desc_asc_icon))
            } else {
                sortOrder = 2
                sortOrderButton.setImageDrawable(resources.getDrawable(R.drawable.asc_desc_icon))
            }
            updateFlightList()
        }
    }

    /**
     * The fetch runs in a Kovenant task, and the successUi and failUi callbacks run on the main
     * thread, so they can touch views. A null result leaves the loader showing and the list
     * transparent.
     */
    private fun getNewFlights(showSpinner: Boolean) {
        task {
            ChartsRepo.getFlights()
        }.successUi { flightList ->
            if (flightList != null) {
                this.flightList = flightList.toMutableList()
                updateFlightList()

                // Animate in/out loader and flight list
                loaderAnim.animate().alpha(0f).withEndAction {
                    loaderAnim.cancelAnimation()
                    loaderAnim.visibility = View.GONE
                }.setDuration(250L)
                // The 100 ms start delay makes the list fade-in overlap the 250 ms loader
                // fade-out.
                flightsRecyclerView.animate().alpha(1f).setStartDelay(100L).setDuration(250L)
            }
        }.failUi {
            // On failure the loader is removed but the list stays at alpha 0. The toast is shown
            // only while a context is still attached.
            loaderAnim.cancelAnimation()
            loaderAnim.visibility = View.GONE
            context?.let { Toast.makeText(it, "Could not load flights", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * With no list yet, this starts a fetch whose success calls back here once flightList is set.
     */
    internal fun updateFlightList() {
        if (flightList != null) {

            // Sort the flights by the selected mode and order
            Collections.sort(flightList, FlightsComparator().setMode(sortMode).setOrder(sortOrder))

            // flightList was checked to be non-null above.
            adapter = FlightsRecyclerViewAdapter(flightList!!, this)
            flightsRecyclerView.adapter = adapter
        } else {
            getNewFlights(true)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    companion object {
        private var ARG_COLUMN_COUNT = "column-count"

        /**
         * Stores columnCount in the arguments bundle under ARG_COLUMN_COUNT.
         */
        fun newInstance(columnCount: Int): OpenFlightsFragment {
            val fragment = OpenFlightsFragment()
            val args = Bundle()
            args.putInt(ARG_COLUMN_COUNT, columnCount)
            fragment.arguments = args
            return fragment
        }

        private val TAG = OpenFlightsFragment::class.java.name
    }

    override fun onFlightSelected(flight: Flight) {
        // Posts the chosen flight from a background task, and the dialog closes straight away.
        task { EventBus.getDefault().post(FlightWasOpenedEvent(flight)) }
        activity?.supportFragmentManager?.popBackStackImmediate()
    }

    override fun onFlightDeleted(flight: Flight) {
        task {
            // The !! runs inside the task, so a null id rejects the promise and leads to the
            // failure toast.
            ChartsRepo.deleteFlight(flight.id!!)
        }.failUi {
            context?.let { Toast.makeText(it, "Could not delete flight", Toast.LENGTH_SHORT).show() }
        }
    }
}
