/*
 * Builds the route panel: a horizontal strip of route items plus a collapsible detail area whose
 * buttons post EventBus events, open dialog fragments or call into MainActivity, all reading
 * flight data from the CurrentFlight singleton. onCreateView looks up every view, creates the
 * RouteListAdapter with an empty list and wires the listeners. After registration in onStart, the
 * subscribers forward route edits (clear, delete, insert, move) to that adapter and refresh the
 * button labels when a route is loaded. setRoutePanelList replaces the whole list and, for a new
 * flight, expands the panel and fades in the expand control; an unload event fades it out again.
 * The lateinit views are set in onCreateView, which runs before onStart, so the subscribers can
 * use them once registered.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.animation.ObjectAnimator
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.jaltetix.charts.R
import com.jaltetix.charts.events.map.OverviewType
import com.jaltetix.charts.events.map.ShowOverviewEvent
import com.jaltetix.charts.events.route.ApproachesButtonClickedEvent
import com.jaltetix.charts.events.route.ArrivalsButtonClickedEvent
import com.jaltetix.charts.events.route.DeparturesButtonClickedEvent
import com.jaltetix.charts.events.route.FlightWasLoadedEvent
import com.jaltetix.charts.events.route.NewRouteLoadedEvent
import com.jaltetix.charts.events.route.RunwaysButtonClickedEvent
import com.jaltetix.charts.events.route.UnloadFlightEvent
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.layouts.RouteListLayoutManager
import com.jaltetix.charts.models.charts.ChartAirport
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.modules.main.fragments.autoroute.AutoRoutePopUpFragment
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.AddFixToRouteWithIndexEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ClearRouteEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.DeleteRouteItemEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.InsertDummyFixEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.InsertRouteItemEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.MoveFixDirection
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.MoveFixEvent
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.RuntimeModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.sdk27.coroutines.onClick

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * Fragment showing the route panel
 * Contains a preview of the full route, and extended flight information (optional)
 */
class RoutePanelFragment : Fragment(), AnkoLogger
{
    companion object
    {
        private val TAG: String = RoutePanelFragment::class.java.name
        /**
         * Instantiates a new RoutePanelFragment instance
         */
        fun newInstance(): RoutePanelFragment
        {
            val fragment = RoutePanelFragment()
            // The bundle stays empty; nothing in this fragment reads its arguments, and its state
            // comes from CurrentFlight and RuntimeModel instead.
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    // Created anew in each onCreateView and the target of every route-edit subscriber; it owns the
    // list shown in recyclerView.
    private lateinit var routeListAdapter: RouteListAdapter
    lateinit var expandableView: ExpandableLayout
    lateinit var flightNameTextView: TextView
    lateinit var expandButtonArrow: ImageView
    lateinit var alternateButton: Button
    lateinit var recyclerView: RecyclerView
    lateinit var clearButton: Button
    lateinit var leftArrowImageView: ImageView
    lateinit var rightArrowImageView: ImageView
    lateinit var typeRouteButton: Button
    lateinit var autoRouteButton: Button
    lateinit var showRouteButton: Button
    // Collapsible detail area; its isExpanded state, read before a tap, decides which arrow icon
    // the expand button shows.
    lateinit var detailView: ExpandableLayout
    lateinit var originTextView: TextView
    lateinit var destinationTextView: TextView
    // Expand control; its alpha hides it when no flight is loaded, and a FlightWasLoadedEvent
    // clicks it programmatically.
    lateinit var button: RelativeLayout
    lateinit var sidOverViewButton: MaterialButton
    lateinit var starOverViewButton: MaterialButton
    lateinit var approachOverViewButton: MaterialButton
    lateinit var runwaysButton: MaterialButton
    lateinit var departuresButton: MaterialButton
    lateinit var arrivalsButton: MaterialButton
    lateinit var approachesButton: MaterialButton

    lateinit var scrollLeftButton: RelativeLayout
    lateinit var scrollRightButton: RelativeLayout

    /*
     * Subscribe and unsubscribe to EventBus
     */
    public override fun onStart()
    {
        super.onStart()
        // Registration is tied to onStart/onStop, so route events posted while the fragment is
        // stopped are not delivered to this fragment.
        EventBus.getDefault().register(this)
    }

    public override fun onStop()
    {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Keeps this fragment object across configuration changes, but onCreateView still runs
        // again, rebuilding the views and an adapter that starts with an empty list.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.routepanel_fragment, container, false)

        expandableView = view.findViewById(R.id.expandable_layout)
        detailView = view.findViewById(R.id.route_panel_detail)

        flightNameTextView = view.findViewById(R.id.route_name_textview)
        alternateButton = view.findViewById(R.id.alternates_button)
        recyclerView = view.findViewById(R.id.routelist_recycler_view)

        // Horizontal and not reversed, so position 0 is the leftmost route item.
        val routeListLayoutManager: LinearLayoutManager = RouteListLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.layoutManager = routeListLayoutManager

        // Create the adapter for the recyclerview
        // with an empty list at first and a click listener
        val routePanelList: ArrayList<RouteListItem> = arrayListOf()

        val onItemClickList: RouteListAdapter.OnItemClickListener = RoutePanelClickListener()
        // Starts empty; items arrive later through setRoutePanelList or the insert events below.
        routeListAdapter = RouteListAdapter(view.context, routePanelList, onItemClickList)

        typeRouteButton = view.findViewById(R.id.type_route_button)
        clearButton = view.findViewById(R.id.clear_route_button)
        autoRouteButton = view.findViewById(R.id.autoroute_button)
        showRouteButton = view.findViewById(R.id.show_route_button)
        leftArrowImageView = view.findViewById(R.id.left_arrow_imageview)
        rightArrowImageView = view.findViewById(R.id.right_arrow_imageview)
        expandButtonArrow = view.findViewById(R.id.expand_button_arrow)
        scrollLeftButton = view.findViewById(R.id.scroll_left_button)
        scrollRightButton = view.findViewById(R.id.scroll_right_button)

        // Scroll to the start or the end of the route list
        scrollLeftButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                recyclerView.smoothScrollToPosition(0)
            }
        })
        scrollRightButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Guards the empty list, where size - 1 would be -1 and not a valid position; with
                // 5 items it scrolls to position 4.
                if (routeListAdapter.routeList.size > 0)
                    recyclerView.smoothScrollToPosition(routeListAdapter.routeList.size - 1)
            }
        })

        /*
         * Apply custom color filters to certain aspects of the UI
         */
        rightArrowImageView.setColorFilter(ContextCompat.getColor(activity!!, R.color.white), PorterDuff.Mode.SRC_ATOP);
        // SRC_ATOP paints white only where the arrow image has pixels, so the arrow keeps its
        // shape.
        leftArrowImageView.setColorFilter(ContextCompat.getColor(activity!!, R.color.white), PorterDuff.Mode.SRC_ATOP);
        expandButtonArrow.drawable.setColorFilter(ContextCompat.getColor(activity!!, R.color.white), PorterDuff.Mode.SRC_ATOP);

        // Both listeners are shared singleton objects with no per-fragment state.
        showRouteButton.setOnClickListener(ShowRouteOnMapClickListener)
        typeRouteButton.setOnClickListener(ShowTypeTextClickListener)

        // The list is not cleared here; it is emptied only when a ClearRouteEvent reaches
        // onClearRouteEvent.
        clearButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                (activity as MainActivity).showClearRouteFragment()
            }
        })

        autoRouteButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Removing any fragment already tagged "dialog" in the same transaction keeps a
                // single dialog with that tag on screen, and the back stack entry lets Back
                // dismiss it; ft!! throws if the fragment has no activity.
                val ft = activity?.supportFragmentManager?.beginTransaction()
                val prev = activity?.supportFragmentManager?.findFragmentByTag("dialog")
                if (prev != null) ft?.remove(prev)
                ft!!.addToBackStack(null)

                val dialog = AutoRoutePopUpFragment()
                dialog.show(ft, "dialog")
            }
        })

        alternateButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The button's on-screen position is handed to AlternatesFragment as x and y so
                // the popup is placed relative to this button.
                val coordinateOnScreen: Point = alternateButton.position()

                val alternateAirports = arrayListOf<ChartAirport>()
                // Each ICAO code is looked up in RuntimeModel.airports; codes with no entry are
                // skipped, so the list passed on can be shorter than the flight's list, or empty.
                for (icao in CurrentFlight.flight.alternateAirports)
                {
                    val airport: ChartAirport? = RuntimeModel.airports[icao]
                    if (airport != null)
                    {
                        alternateAirports.add(airport)
                    }
                }
                // Uses the same "dialog" tag as the auto-route popup, so opening either one
                // removes the other.
                val ft = activity?.supportFragmentManager?.beginTransaction()
                val prev = activity?.supportFragmentManager?.findFragmentByTag("dialog")
                if (prev != null) ft?.remove(prev)
                ft!!.addToBackStack(null)

                val alternatesFragment: AlternatesFragment = AlternatesFragment()
                alternatesFragment.x = coordinateOnScreen.x
                alternatesFragment.y = coordinateOnScreen.y
                alternatesFragment.alternateList = alternateAirports
                alternatesFragment.show(ft, "dialog")

            }
        })

        originTextView = view.findViewById(R.id.departure_textview)
        destinationTextView = view.findViewById(R.id.destination_textview)

        /*
         * Show the airports of the currently loaded flight if there is one
         */
        if (CurrentFlight.loaded)
        {
            originTextView.text = CurrentFlight.departure?.identifier
            destinationTextView.text = CurrentFlight.destination?.identifier
        }

        button = view.findViewById(R.id.expand_layout_button)

        /*
         * Expand the detail view when the button is clicked, change the arrow image as well
         */
        button.onClick {
            // The icon is chosen from the state before the tap: collapsed gives ic_expand_less,
            // expanded gives ic_expand_more; the expanding itself is left to
            // MainActivity.onExpandButtonClicked.
            val newDrawable = if (!detailView.isExpanded)
            {
                ContextCompat.getDrawable(expandButtonArrow.context, R.drawable.ic_expand_less)
            }
            else
            {
                ContextCompat.getDrawable(expandButtonArrow.context, R.drawable.ic_expand_more)
            }
            expandButtonArrow.setImageDrawable(newDrawable)
            (activity as MainActivity).onExpandButtonClicked()
        }
        // Alpha 0 only makes the views invisible; they stay laid out and still receive clicks.
        if (!CurrentFlight.loaded) //If there is no flight, make the arrow and expand button invisible
        {
            button.alpha = 0F
            expandButtonArrow.alpha = 0F
        }

        /*
         * Assign listeners to all the buttons
         */
        sidOverViewButton = view.findViewById(R.id.sid_overview_button)
        // The procedure list may be null and is passed as is; departure!! throws if no departure
        // airport is set.
        sidOverViewButton.onClick {
            EventBus.getDefault().post(ShowOverviewEvent(OverviewType.SID, true, CurrentFlight.sids, CurrentFlight.departure!!))
        }

        starOverViewButton = view.findViewById(R.id.star_overview_button)
        starOverViewButton.onClick {
            EventBus.getDefault().post(ShowOverviewEvent(OverviewType.STAR, true, CurrentFlight.stars, CurrentFlight.destination!!))
        }

        approachOverViewButton = view.findViewById(R.id.approach_overview_button)
        approachOverViewButton.onClick {
            EventBus.getDefault().post(ShowOverviewEvent(OverviewType.APPROACH, true, CurrentFlight.approaches, CurrentFlight.destination!!))
        }

        runwaysButton = view.findViewById(R.id.runways_button)
        runwaysButton.onClick {
            // Each of these four buttons sends its own screen position with the event.
            EventBus.getDefault().post(RunwaysButtonClickedEvent(runwaysButton.position()))
        }

        departuresButton = view.findViewById(R.id.departures_button)
        departuresButton.onClick {
            EventBus.getDefault().post(DeparturesButtonClickedEvent(departuresButton.position()))
        }

        arrivalsButton = view.findViewById(R.id.arrivals_button)
        arrivalsButton.onClick {
            EventBus.getDefault().post(ArrivalsButtonClickedEvent(arrivalsButton.position()))
        }

        approachesButton = view.findViewById(R.id.approaches_button)
        approachesButton.onClick {
            EventBus.getDefault().post(ApproachesButtonClickedEvent(approachesButton.position()))
        }

        // Apply adapter for the main recyclerview
        recyclerView.adapter = routeListAdapter
        // Give the adapter a reference to the recyclerview
        routeListAdapter.recyclerview = recyclerView
        return view
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFlightWasLoadedEvent(@Suppress("UNUSED_PARAMETER") event: FlightWasLoadedEvent)
    {
        // Running the expand button's listener toggles the detail view and swaps the arrow icon
        // exactly as a user tap would.
        button.performClick()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onClearRouteEvent(@Suppress("UNUSED_PARAMETER") event: ClearRouteEvent)
    {
        routeListAdapter.clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteRouteItemEvent(event: DeleteRouteItemEvent)
    {
        routeListAdapter.deleteItem(event.item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInsertRouteItemEvent(event: InsertRouteItemEvent)
    {
        routeListAdapter.insertItem(event.item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInsertDummyFixEvent(event: InsertDummyFixEvent)
    {
        routeListAdapter.insertDummyFixItem(event.ident, event.index)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddFixToRouteWithIndexEvent(event: AddFixToRouteWithIndexEvent)
    {
        routeListAdapter.insertFixAt(event.fix, event.index)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMoveFixEvent(event: MoveFixEvent)
    {
        // Only dispatches on direction; the move itself and any bounds handling happen in the
        // adapter.
        when(event.direction)
        {
            MoveFixDirection.RIGHT ->
            {
                routeListAdapter.moveFixRight(event.index)
            }
            MoveFixDirection.LEFT ->
            {
                routeListAdapter.moveFixLeft(event.index)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewRouteLoadedEvent(event: NewRouteLoadedEvent)
    {
        // Only the first error is shown in a short toast; any others are not displayed.
        if (event.errors.isNotEmpty()) Toast.makeText(activity!!, event.errors.first().toString(), Toast.LENGTH_SHORT).show()

        // Each label is rewritten only when its list is non-null, so a missing list leaves the
        // previous text; for example 3 STARs give "Arrivals (3)".
        val approaches = CurrentFlight.approaches
        if (approaches != null) approachesButton.text = "Approaches (${approaches.size})"

        val stars = CurrentFlight.stars
        if (stars != null) arrivalsButton.text = "Arrivals (${stars.size})"

        val sids = CurrentFlight.sids
        if (sids != null) departuresButton.text = "Departures (${sids.size})"

        val departure = CurrentFlight.departure
        if (departure != null)
        {
            // The runway count comes from the departure airport's runways, not from the
            // destination.
            val runways = departure.runways
            if (runways != null) runwaysButton.text = "Runways (${runways.size})"
        }

        originTextView.text = CurrentFlight.departure?.identifier
        destinationTextView.text = CurrentFlight.destination?.identifier

        // The airport labels become clickable only after a route is loaded; their listeners use
        // departure!! and destination!!, so a tap throws if that airport is null.
        originTextView.setOnClickListener(OpenDepartureChartListClickListener)
        destinationTextView.setOnClickListener(OpenDestinationChartListClickListener)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnloadFlightEvent(@Suppress("UNUSED_PARAMETER") event: UnloadFlightEvent)
    {
        // Fades the expand control to invisible over 500 ms; as with alpha 0 elsewhere, it stays
        // clickable.
        val expandAnimator = ObjectAnimator.ofFloat(button, "alpha", 0f)
        expandAnimator.duration = 500
        expandAnimator.start()

        // The arrow icon is set back to ic_expand_less while it fades out.
        val newDrawable = ContextCompat.getDrawable(expandButtonArrow.context, R.drawable.ic_expand_less)
        expandButtonArrow.setImageDrawable(newDrawable)
        val arrowAnimator = ObjectAnimator.ofFloat(expandButtonArrow, "alpha", 0f)
        arrowAnimator.duration = 500
        arrowAnimator.start()

        // The adapter performs the list teardown for the unloaded flight.
        routeListAdapter.unload()
    }

    // Replaces the adapter's list; isNewFlight is passed through to the adapter and also decides
    // whether the panel animation below runs.
    fun setRoutePanelList(list: MutableList<RouteListItem>, isNewFlight: Boolean)
    {
        // Set the RouteListAdapter's routePanelList
        routeListAdapter.setRoutePanelList(list, isNewFlight)
        // Expand the view and fade in the expand button
        if (isNewFlight)
        {
            expandableView.expand()
            // Staggered fade-in: the control starts after 800 ms and the arrow after 900 ms, each
            // running 500 ms, so the arrow is fully visible at 1400 ms.
            val expandAnimator = ObjectAnimator.ofFloat(button, "alpha", 1f)
            expandAnimator.duration = 500
            expandAnimator.startDelay = 800
            expandAnimator.start()

            val newDrawable = ContextCompat.getDrawable(expandButtonArrow.context, R.drawable.ic_expand_more)
            expandButtonArrow.setImageDrawable(newDrawable)
            val arrowAnimator = ObjectAnimator.ofFloat(expandButtonArrow, "alpha", 1f)
            arrowAnimator.duration = 500
            arrowAnimator.startDelay = 900
            arrowAnimator.start()

            (activity as MainActivity).expandRoutePanel()
        }
    }
}
