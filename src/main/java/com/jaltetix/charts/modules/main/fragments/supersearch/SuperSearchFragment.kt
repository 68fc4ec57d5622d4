/*
 * Drives a type-ahead navdata search panel: each edit to the search box is debounced by 500 ms,
 * then the trimmed text is searched through FmsRepo on a background task and the result is applied
 * on the UI thread. handleResponse turns the cached SuperSearchResponse into a flat list of header
 * and item rows for SuperSearchAdapter, keeping only the sections the active filter allows. Filter
 * changes arrive over EventBus and re-render the cached response without a new search, and row
 * clicks go back out as EventBus events. Events are only received between onStart and onStop, when
 * the fragment is registered.
 */
package com.jaltetix.charts.modules.main.fragments.supersearch

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.jaltetix.charts.R
import com.jaltetix.charts.events.AirwayInteractionEvent
import com.jaltetix.charts.events.FixInteractionEvent
import com.jaltetix.charts.events.FmsAirportInteractionEvent
import com.jaltetix.charts.events.charts.ChartListFilterChangeEvent
import com.jaltetix.charts.events.map.AirwaySegmentInteractionEvent
import com.jaltetix.charts.events.map.ControlledAirspaceInteractionEvent
import com.jaltetix.charts.events.map.FirInteractionEvent
import com.jaltetix.charts.events.map.HoldingPatternInteractionEvent
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.helpers.BaseFragment
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Airway
import com.jaltetix.charts.models.navdata.AirwaySegment
import com.jaltetix.charts.models.navdata.ControlledAirspace
import com.jaltetix.charts.models.navdata.FlightInformationRegion
import com.jaltetix.charts.models.navdata.HoldingPattern
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.RestrictiveAirspace
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.modules.main.chartviewer.events.OpenChartListEvent
import com.jaltetix.charts.network.repos.FmsRepo
import com.jaltetix.charts.network.responses.SuperSearchResponse
import com.jaltetix.charts.tools.Tools
import com.rengwuxian.materialedittext.MaterialEditText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger
import se.melsarex.charts.Events.RestrictiveAirspaceInteractionEvent

class SuperSearchFragment : BaseFragment(), AnkoLogger {

    companion object {
        private val TAG = SuperSearchFragment::class.java.name
    }

    /**
     * Created in onCreateView with an empty list; handleResponse replaces its contents on every
     * render.
     */
    private lateinit var superSearchAdapter: SuperSearchAdapter
    /**
     * The seven category flags are only read when isSingleFilter is true.
     * onChartListFilterChangeEvent clears them all before it sets one, so at most one is true at a
     * time.
     */
    private var airportFilter: Boolean = false
    private var vhfFilter: Boolean = false
    private var ndbFilter: Boolean = false
    private var airwayFilter: Boolean = false
    private var airspaceFilter: Boolean = false
    private var waypointFilter: Boolean = false
    private var holdingPatternFilter: Boolean = false

    /**
     * When false, handleResponse shows every non-empty section whatever the flags hold. When true,
     * it shows only the section or sections whose flag is set.
     */
    private var isSingleFilter: Boolean = false

    lateinit var searchView: MaterialEditText
    private lateinit var loaderAnim: LottieAnimationView
    lateinit var resultListView: RecyclerView
    lateinit var closeButton: RelativeLayout
    private lateinit var filterButton: RelativeLayout
    private lateinit var filterTextView: TextView
    private lateinit var noMatchTextView: TextView

    /**
     * Holds the last filter received, so the popup opened from filterButton can start from the
     * current choice.
     */
    private var filterType: ChartFilterType = ChartFilterType.NONE

    /**
     * Last search result, kept so a filter change can re-render without searching again. It starts
     * as nine empty lists, so a filter chosen before any search renders nothing. With a single
     * filter active, that empty render shows "No results.".
     */
    var superResponse: SuperSearchResponse = SuperSearchResponse(
        arrayListOf(),
        arrayListOf(),
        arrayListOf(),
        arrayListOf(),
        arrayListOf(),
        arrayListOf(),
        arrayListOf(),
        arrayListOf(),
        arrayListOf()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance survives configuration changes, so superResponse and the filter
        // state persist while onCreateView rebuilds the views.
        retainInstance = true
    }

    /**
     * Binds the views, wires the buttons, installs the debounced search watcher and attaches an
     * empty adapter to the result list.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.super_search_fragment, container, false)

        filterButton = view.findViewById(R.id.filter_button)
        closeButton = view.findViewById(R.id.super_search_fragment_closebutton)
        filterTextView = view.findViewById(R.id.filter_text_textview)
        loaderAnim = view.findViewById(R.id.loader_anim)
        noMatchTextView = view.findViewById(R.id.no_match_textview)

        // Both listeners cast the host activity to MainActivity, so this fragment must be hosted
        // by that activity or a click throws ClassCastException.
        filterButton.setOnClickListener { (activity as MainActivity).showSearchFilterPopup(filterType, filterButton.position()) }
        closeButton.setOnClickListener { (activity as MainActivity).hideSuperSearch() }

        searchView = view.findViewById(R.id.super_search_view)
        // The watcher reads resultListView only when it runs, so it relies on the assignment
        // further down having happened before the first text change.
        searchView.addTextChangedListener(object : TextWatcher {
            // Holds the pending debounce coroutine, so the next keystroke can cancel it before it
            // fires.
            private var searchJob: Job? = null
            private val coroutineScope = CoroutineScope(Dispatchers.Main)

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Only onTextChanged does any work, and every change restarts the whole search cycle.
            override fun onTextChanged(searchString: CharSequence?, start: Int, before: Int, count: Int) {
                // Any earlier "No results." hint is hidden as soon as typing resumes, before the
                // new result arrives.
                noMatchTextView.visibility = View.GONE

                // Cancelling the previous job drops its pending delay. Typing "ESSA" within 500 ms
                // therefore searches only "ESSA", not "E", "ES" and "ESS". A request already
                // handed to task below is not stopped by this cancel.
                searchJob?.cancel()
                searchJob = coroutineScope.launch {

                    // A null text ends the job at once, without the delay and without touching the
                    // list.
                    val query = searchString ?: return@launch

                    delay(500)

                    // After the delay, clearing the box wipes the cached result and renders an
                    // empty list, so a later filter change also shows nothing.
                    if (query.isEmpty()) {

                        loaderAnim.visibility = View.GONE
                        loaderAnim.cancelAnimation()

                        superResponse = SuperSearchResponse(
                            arrayListOf(),
                            arrayListOf(),
                            arrayListOf(),
                            arrayListOf(),
                            arrayListOf(),
                            arrayListOf(),
                            arrayListOf(),
                            arrayListOf(),
                            arrayListOf()
                        )

                        handleResponse(superResponse)

                    } else {

                        // The loader starts transparent and fades in after a 250 ms start delay,
                        // while the list fades out over 250 ms. handleResponse or the branches
                        // below fade the list back to full opacity.
                        loaderAnim.alpha = 0F
                        loaderAnim.visibility = View.VISIBLE
                        loaderAnim.playAnimation()
                        loaderAnim.animate().alpha(1F).setDuration(250).setStartDelay(250)

                        resultListView.animate().alpha(0F).setDuration(250)

                        // The untrimmed text is captured here so the callbacks can compare it with
                        // the box's current content.
                        val searchText = query.toString()
                        // The search runs off the UI thread, and both callbacks run on the UI
                        // thread. Each callback acts only if the box still holds exactly
                        // searchText. A response for "ESS" that arrives after the user typed
                        // "ESSA" is ignored, and so is one that arrives after a trailing space was
                        // added, since the comparison is on untrimmed text.
                        task {
                            FmsRepo.superSearch(searchText.trim(), 10)
                        } successUi { response ->
                            if (searchView.text.toString() == searchText) {
                                // A null response leaves superResponse unchanged and only fades
                                // the old list back in.
                                if (response != null) {
                                    superResponse = response
                                    handleResponse(superResponse)
                                } else {
                                    resultListView.animate().alpha(1F).setDuration(250)
                                }

                                // The loader is hidden only for the current query, so a stale
                                // response cannot hide the loader of a search still running.
                                loaderAnim.visibility = View.GONE
                                loaderAnim.cancelAnimation()
                            }
                        } failUi {
                            // On failure the previous results stay in place and are faded back in.
                            // No hint or message is shown.
                            if (searchView.text.toString() == searchText) {
                                loaderAnim.visibility = View.GONE
                                loaderAnim.cancelAnimation()
                                resultListView.animate().alpha(1F).setDuration(250)
                            }
                        }
                    }
                }
            }
        })

        resultListView = view.findViewById(R.id.super_search_fragment_result_list)
        resultListView.layoutManager = LinearLayoutManager(view.context)
        // The click listener is a nested class with no reference to this fragment; it only posts
        // events.
        superSearchAdapter = SuperSearchAdapter(view.context, arrayListOf(), SuperSearchItemClickListener())
        resultListView.adapter = superSearchAdapter

        // Any exception from the keyboard helper is ignored, so view creation continues without
        // that behaviour.
        try {
            Tools.makeSoftKeyboardDisappearCorrectly(this, view)
        } catch (e: Exception) {
        }

        return view
    }


    /**
     * Rebuilds the whole adapter list from a response. Sections always come in this order:
     * airports, airways, NDB, VHF, waypoints, controlled airspaces, restrictive airspaces,
     * FIRs/UIRs, holding patterns. A null or empty list adds neither a header nor items.
     */
    fun handleResponse(response: SuperSearchResponse) {
        noMatchTextView.visibility = View.GONE

        // Header rows and data rows share one list, each marked by its SuperSearchItemType, so the
        // adapter can tell them apart by type.
        val itemList: ArrayList<SuperSearchListItem> = arrayListOf()

        // Example: with filter AIRPORT, isSingleFilter is true and airportFilter is true, so this
        // section passes. Every other section fails its check because its flag is false.
        if (!isSingleFilter || airportFilter) {
            response.airports?.let { airportList ->
                if (airportList.isNotEmpty()) {
                    itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                        header = "Airports"
                    })
                    airportList.forEach { airport ->
                        itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.AIRPORT).apply {
                            this.airport = airport
                        })
                    }
                }
            }
        }

        if (!isSingleFilter || airwayFilter) {
            response.airways?.let { airwayList ->
                if (airwayList.isNotEmpty()) {
                    itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                        header = "Airways"
                    })
                    airwayList.forEach { airway ->
                        itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.AIRWAY).apply {
                            this.airway = airway
                        })
                    }
                }
            }
        }

        if (!isSingleFilter || ndbFilter) {
            response.ndbNavaids?.let { ndbNavaidList ->
                if (ndbNavaidList.isNotEmpty()) {
                    itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                        header = "NDB Navaids"
                    })
                    ndbNavaidList.forEach { ndbNavaid ->
                        itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.NDB).apply {
                            this.ndbNavaid = ndbNavaid
                        })
                    }
                }
            }
        }

        if (!isSingleFilter || vhfFilter) {
            response.vhfNavaids?.let { vhfNavaidList ->
                if (vhfNavaidList.isNotEmpty()) {
                    itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                        header = "VHF Navaids"
                    })
                    vhfNavaidList.forEach { vhfNavaid ->
                        itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.VHF).apply {
                            this.vhfNavaid = vhfNavaid
                        })
                    }
                }
            }
        }

        if (!isSingleFilter || waypointFilter) {
            response.waypoints?.let { waypointList ->
                if (waypointList.isNotEmpty()) {
                    itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                        header = "Waypoints"
                    })
                    waypointList.forEach { waypoint ->
                        itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.WAYPOINT).apply {
                            this.waypoint = waypoint
                        })
                    }
                }
            }
        }

        // The controlled, restrictive and FIR/UIR sections all test airspaceFilter, so the single
        // AIRSPACE filter shows all three.
        if (!isSingleFilter || airspaceFilter) {
            response.controlledAirspaces?.let { controlledAirspaceList ->
                if (controlledAirspaceList.isNotEmpty()) {
                    itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                        header = "Controlled Airspaces"
                    })
                    controlledAirspaceList.forEach { controlledAirspace ->
                        itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.CONTROLLED_AIRSPACE).apply {
                            this.controlledAirspace = controlledAirspace
                        })
                    }
                }
            }
        }

        if (!isSingleFilter || airspaceFilter) {
            response.restrictiveAirspaces?.let { restrictiveAirspaceList ->
                if (restrictiveAirspaceList.isNotEmpty()) {
                    itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                        header = "Restrictive Airspaces"
                    })
                    restrictiveAirspaceList.forEach { restrictiveAirspace ->
                        itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.RESTRICTIVE_AIRSPACE).apply {
                            this.restrictiveAirspace = restrictiveAirspace
                        })
                    }
                }
            }
        }

        if (!isSingleFilter || airspaceFilter) {
            response.flightInformationRegions?.let { firList ->
                if (firList.isNotEmpty()) {
                    itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                        header = "FIRs / UIRs"
                    })
                    firList.forEach { fir ->
                        itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.FLIGHT_INFORMATION_REGION).apply {
                            this.flightInformationRegion = fir
                        })
                    }
                }
            }
        }

        if (!isSingleFilter || holdingPatternFilter) {
            response.holdingPatterns?.let { holdingPatternList ->
                if (holdingPatternList.isNotEmpty()) {
                    itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                        header = "Holding Patterns"
                    })
                    holdingPatternList.forEach { holdingPattern ->
                        itemList.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HOLDINGPATTERN).apply {
                            this.holdingPattern = holdingPattern
                        })
                    }
                }
            }
        }

        // Show a hint when the active filter has no matches
        if (itemList.isEmpty() && isSingleFilter) {
            // Example: filter AIRWAY and a response with three airports and no airways leaves
            // itemList empty, so the hint appears. With no filter, an empty list shows no hint.
            noMatchTextView.visibility = View.VISIBLE
            noMatchTextView.setText("No results.")
        }

        // The list is faded back in here after the loader branch faded it out.
        superSearchAdapter.setSearchResult(itemList)
        resultListView.animate().alpha(1F).setDuration(250)
    }

    private fun disableAllFilters() {
        airportFilter = false
        vhfFilter = false
        ndbFilter = false
        airwayFilter = false
        airspaceFilter = false
        waypointFilter = false
        holdingPatternFilter = false
    }

    private fun enableFilterButton(button: ImageView) {
        button.animate().alpha(1F).setDuration(500)
        resultListView.alpha = 0F
        resultListView.animate().alpha(1F).setDuration(500)
    }

    private fun disableFilterButton(button: ImageView) {
        button.animate().alpha(.2F).setDuration(500)
        resultListView.alpha = 0F
        resultListView.animate().alpha(1F).setDuration(500)
    }


    /**
     * Runs on the main thread because it updates views and the adapter. It only fires while
     * registered, between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChartListFilterChangeEvent(event: ChartListFilterChangeEvent) {

        this.filterType = event.type

        // The label and the flags below are chosen separately from the same filterType, so a new
        // ChartFilterType value needs a case in both places.
        filterTextView.text = when (filterType) {
            ChartFilterType.AIRPORT -> "Active filter: Airports"
            ChartFilterType.VHF -> "Active filter: Vhf Navaids"
            ChartFilterType.NDB -> "Active filter: Ndb Navaids"
            ChartFilterType.WAYPOINT -> "Active filter: Waypoints"
            ChartFilterType.HOLDINGPATTERN -> "Active filter: Holding Patterns"
            ChartFilterType.AIRWAY -> "Active filter: Airways"
            ChartFilterType.AIRSPACE -> "Active filter: Airspace"
            else -> "Active filter: None"
        }

        // Clearing every flag first means switching from AIRPORT to VHF cannot leave airportFilter
        // set.
        disableAllFilters()

        when (filterType) {
            ChartFilterType.AIRPORT -> {
                airportFilter = true
                isSingleFilter = true
            }
            ChartFilterType.VHF -> {
                vhfFilter = true
                isSingleFilter = true
            }
            ChartFilterType.NDB -> {
                ndbFilter = true
                isSingleFilter = true
            }
            ChartFilterType.WAYPOINT -> {
                waypointFilter = true
                isSingleFilter = true
            }
            ChartFilterType.HOLDINGPATTERN -> {
                holdingPatternFilter = true
                isSingleFilter = true
            }
            ChartFilterType.AIRWAY -> {
                airwayFilter = true
                isSingleFilter = true
            }
            ChartFilterType.AIRSPACE -> {
                airspaceFilter = true
                isSingleFilter = true
            }
            else -> {
                // NONE and any type without its own case turn single filtering off, so every
                // section is shown again.
                isSingleFilter = false
            }
        }

        // Re-renders the cached superResponse, so a filter change never starts a network request.
        handleResponse(superResponse)
    }

    override fun onStart() {
        super.onStart()
        // Registration is tied to the visible lifecycle, so filter events posted while the
        // fragment is stopped do not reach onChartListFilterChangeEvent.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Turns each row click into an EventBus post for whichever subscriber is registered. The
     * fragment's own state is neither read nor changed here.
     */
    class SuperSearchItemClickListener : SuperSearchAdapter.SuperSearchOnItemClickListener, AnkoLogger {
        override fun onFlightInformationRegionClicked(flightInformationRegion: FlightInformationRegion) {
            EventBus.getDefault().post(FirInteractionEvent(flightInformationRegion, false))
        }

        override fun onAirwayClicked(airway: Airway) {
            EventBus.getDefault().post(AirwayInteractionEvent(airway, false))
        }

        override fun onWaypointClicked(waypoint: Waypoint) {
            // Waypoints, NDB navaids and VHF navaids are all posted as FixInteractionEvent, so
            // subscribers receive them through one event type.
            EventBus.getDefault().post(FixInteractionEvent(waypoint, false))
        }

        override fun onControlledAirspaceClicked(controlledAirspace: ControlledAirspace) {
            EventBus.getDefault().post(ControlledAirspaceInteractionEvent(controlledAirspace, false))
        }

        override fun onNdbNavaidClicked(ndbNavaid: NdbNavaid) {
            EventBus.getDefault().post(FixInteractionEvent(ndbNavaid, false))
        }

        override fun onVhfNavaidClicked(vhfNavaid: VhfNavaid) {
            EventBus.getDefault().post(FixInteractionEvent(vhfNavaid, false))
        }

        override fun onAirportClicked(airport: Airport) {
            EventBus.getDefault().post(FmsAirportInteractionEvent(airport, false))
        }

        override fun onHoldingPatternClicked(holdingPattern: HoldingPattern) {
            EventBus.getDefault().post(HoldingPatternInteractionEvent(holdingPattern, false))
        }

        override fun onRestrictiveAirspaceClicked(restrictiveAirspace: RestrictiveAirspace) {
            EventBus.getDefault().post(RestrictiveAirspaceInteractionEvent(restrictiveAirspace, false))
        }

        /**
         * The charts button on an airport row posts OpenChartListEvent, while a click on the row
         * itself posts FmsAirportInteractionEvent.
         */
        override fun onAirportChartsButtonClicked(airport: Airport) {
            EventBus.getDefault().post(OpenChartListEvent(airport))
        }

        override fun onAirwaySegmentClicked(airwaySegment: AirwaySegment) {
            EventBus.getDefault().post(AirwaySegmentInteractionEvent(airwaySegment, false))
        }
    }

}
