/*
 * Shows a small dialog with a dimmed background, anchored near screen point x,y, that lists
 * procedure filter rows through FilterPopUpAdapter and turns the adapter's delegate callbacks into
 * EventBus events. The caller assigns list before creation; onCreateView hands it to the adapter
 * and onStart sizes the window from it. Add callbacks build a RouteListItem of the matching type
 * and post InsertRouteItemEvent. Remove callbacks post DeleteRouteItemEvent for the first matching
 * entry in CurrentFlight.routeList, if there is one. Show callbacks write the transition and
 * runway "ALL" into the passed procedure object itself and then post a map event. The route is
 * only changed by posting events, never directly here.
 */
package com.jaltetix.charts.modules.main.fragments.filtering

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltetix.charts.R
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.DeleteRouteItemEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.InsertRouteItemEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowApproachOnMapEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowSidOnMapEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ShowStarOnMapEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem
import com.jaltetix.charts.singletons.CurrentFlight

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

class FilterPopUpFragment : DialogFragment(), AnkoLogger, FilterItemDelegate {

    private lateinit var filterPopUpAdapter: FilterPopUpAdapter
    private lateinit var filterRecyclerView: RecyclerView
    /**
     * Must be assigned before the view is created; onCreateView and onStart read it. A popup the
     * system recreates has none, so onCreate dismisses it.
     */
    lateinit var list: ArrayList<ProcedureFilterItem>

    /**
     * Anchor point in pixels; onStart offsets the window from it by dip amounts.
     */
    var x: Int = 0
    var y: Int = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!::list.isInitialized) dismiss()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Base size of 230 by 350 dp, converted to pixels by Anko's dip on the activity.
            dialog.window?.setLayout(requireActivity().dip(230), requireActivity().dip(350))

            val window = dialog.window
            val wlp = window?.attributes

            wlp?.dimAmount = 0.2f
            wlp?.let { it.flags = it.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND }
            // With TOP|LEFT gravity, wlp.x and wlp.y are offsets from the top-left corner, so the
            // popup sits 45 dp left of and 25 dp below the anchor; for example, x=500 at density 2
            // gives wlp.x=500-90=410.
            window?.setGravity(Gravity.TOP or Gravity.LEFT)
            wlp?.x = x - requireActivity().dip(45)
            wlp?.y = y + requireActivity().dip(25)

            // Approach lists get a wider popup; the first entry is the header
            if (list.size > 1) {
                // A list holding only the header keeps the 230 dp width; approach lists widen by
                // 50 dp and shift 80 dp left, so x=500 at density 2 gives 340.
                if (list[1].filterItemType == ProcedureFilterItem.ProcedureFilterItemType.APPROACH) {
                    dialog.window?.setLayout(requireActivity().dip(280), requireActivity().dip(350))
                    wlp?.x = x - requireActivity().dip(80)
                }
            }

            // Writing the attributes back is what applies the dim, gravity and offset changes made
            // to wlp.
            window?.attributes = wlp
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.filter_popup_fragment_layout, container, false)

        filterRecyclerView = view.findViewById(R.id.list)

        val activity = activity

        // The adapter needs the activity; without one the fragment dismisses itself and returns
        // the inflated view empty.
        if (activity == null) {
            dismiss()
            return view
        }

        filterPopUpAdapter = FilterPopUpAdapter(activity, this)
        // With stable IDs turned on, the adapter has to give each row a unique getItemId.
        filterPopUpAdapter.setHasStableIds(true)
        filterRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        filterRecyclerView.adapter = filterPopUpAdapter
        // Rows are loaded once, after the layout manager and adapter are attached.
        filterPopUpAdapter.setData(list)

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onRemoveRunway(runway: String) {
        // Only type and runway name are compared, so the first RUNWAY entry with that name matches
        // whether or not isApproachRunway is set; a null routeList or no match posts nothing.
        val item = CurrentFlight.routeList?.firstOrNull { item1 ->
            item1.type == RouteListItem.RouteListItemType.RUNWAY && item1.runway == runway
        }
        item?.let { EventBus.getDefault().post(DeleteRouteItemEvent(it)) }
    }

    override fun onAddRunway(runwayToAdd: String) {
        // A new RUNWAY entry is posted without checking for an existing one with the same name.
        val item = RouteListItem(RouteListItem.RouteListItemType.RUNWAY)
        item.runway = runwayToAdd
        EventBus.getDefault().post(InsertRouteItemEvent(item))
    }

    override fun onShowArrival(procedure: TerminalProcedure, transition: String) {
        // This changes the shared procedure object itself, so the chosen transition and runway
        // "ALL" travel with it into ShowStarOnMapEvent, with both boolean flags passed as true.
        procedure.preSelectedFix = transition
        procedure.preSelectedRunway = "ALL"
        EventBus.getDefault().post(ShowStarOnMapEvent(procedure, true, true))
    }

    override fun onShowApproach(procedure: TerminalProcedure, transition: String) {
        // Same preselection as onShowArrival, followed by an approach map event.
        procedure.preSelectedFix = transition
        procedure.preSelectedRunway = "ALL"
        EventBus.getDefault().post(
            ShowApproachOnMapEvent(
                procedure,
                true,
                true
            )
        )
    }

    override fun onShowDeparture(procedure: TerminalProcedure, transition: String) {
        // Same preselection as onShowArrival, followed by a SID map event.
        procedure.preSelectedFix = transition
        procedure.preSelectedRunway = "ALL"
        EventBus.getDefault().post(ShowSidOnMapEvent(procedure, true, true))

    }

    override fun onAddDeparture(sidToAdd: TerminalProcedure, transition: String) {
        // Only preSelectedFix is set here, while onAddApproach also sets selectedTransitionPoint.
        sidToAdd.preSelectedFix = transition
        val item = RouteListItem(RouteListItem.RouteListItemType.SID)
        item.sid = sidToAdd
        EventBus.getDefault().post(InsertRouteItemEvent(item))
    }

    override fun onAddArrival(starToAdd: TerminalProcedure, transition: String) {
        starToAdd.preSelectedFix = transition
        val item = RouteListItem(RouteListItem.RouteListItemType.STAR)
        item.star = starToAdd
        EventBus.getDefault().post(InsertRouteItemEvent(item))
    }

    override fun onAddApproachRunway(runwayToAdd: String) {
        val item = RouteListItem(RouteListItem.RouteListItemType.RUNWAY)
        item.runway = runwayToAdd
        // The flag marks this entry as an approach runway, which onRemoveApproachRunway later
        // requires in order to find it.
        item.isApproachRunway = true
        EventBus.getDefault().post(InsertRouteItemEvent(item))
    }

    override fun onAddApproach(approachToAdd: TerminalProcedure, transition: String) {
        approachToAdd.preSelectedFix = transition
        // Approaches record the transition in both fields before the entry is posted.
        approachToAdd.selectedTransitionPoint = transition
        val item = RouteListItem(RouteListItem.RouteListItemType.APPROACH)
        item.approach = approachToAdd
        EventBus.getDefault().post(InsertRouteItemEvent(item))
    }

    override fun onRemoveDeparture(procedure: TerminalProcedure) {
        // Deletes the first SID entry in routeList, if one exists; arrivals and approaches below
        // follow the same pattern with STAR and APPROACH.
        val item = CurrentFlight.routeList?.firstOrNull { item1 ->
            item1.type == RouteListItem.RouteListItemType.SID
        }
        item?.let { EventBus.getDefault().post(DeleteRouteItemEvent(it)) }

    }

    override fun onRemoveArrival(procedure: TerminalProcedure) {
        val item = CurrentFlight.routeList?.firstOrNull { item1 ->
            item1.type == RouteListItem.RouteListItemType.STAR
        }
        item?.let { EventBus.getDefault().post(DeleteRouteItemEvent(it)) }
    }

    override fun onRemoveApproach(procedure: TerminalProcedure) {
        val item = CurrentFlight.routeList?.firstOrNull { item1 ->
            item1.type == RouteListItem.RouteListItemType.APPROACH
        }
        item?.let { EventBus.getDefault().post(DeleteRouteItemEvent(it)) }
    }

    override fun onRemoveApproachRunway(runway: String) {
        // All three conditions must hold: RUNWAY type, the same name and isApproachRunway set, so
        // a plain runway entry with that name is left in place.
        val item = CurrentFlight.routeList?.firstOrNull { item1 ->
            item1.type == RouteListItem.RouteListItemType.RUNWAY
                && item1.runway == runway
                && item1.isApproachRunway
        }
        item?.let { EventBus.getDefault().post(DeleteRouteItemEvent(it)) }
    }
}
