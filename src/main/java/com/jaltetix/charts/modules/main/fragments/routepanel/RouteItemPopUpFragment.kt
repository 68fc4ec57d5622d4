/*
 * Shows a small popup of actions for one route-list entry and turns each tap into an EventBus
 * event, a direct call on the host activity, or just a close. The caller sets item, and optionally
 * x and y, before the dialog is shown. onCreateView then picks one layout builder by the item's
 * type, and onStart sizes and places the window for that same type. Delete actions post a
 * DeleteRouteItemEvent and dismiss, while insert, move and change actions post from a kovenant
 * task and pop the activity's fragment back stack. Insert and move actions find the item by its
 * index in CurrentFlight.routeList, and chart actions search CurrentFlight's departure or
 * destination charts.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.modules.main.chartviewer.events.OpenChartListEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.DeleteRouteItemEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.InsertFixEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.MoveFixDirection
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.MoveFixEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem.RouteListItemType
import com.jaltetix.charts.events.route.ApproachesButtonClickedEvent
import com.jaltetix.charts.events.route.ArrivalsButtonClickedEvent
import com.jaltetix.charts.events.route.DeparturesButtonClickedEvent
import com.jaltetix.charts.events.route.RunwaysButtonClickedEvent
import com.jaltetix.charts.singletons.CurrentFlight

import nl.komponents.kovenant.task

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.info

import se.melsarex.charts.AirportBrowser.Events.ShowAirportChartEvent

/**
 * Implements AnkoLogger so the info calls in the delete handlers can log without a separate logger
 * object.
 */
class RouteItemPopUpFragment : DialogFragment(), AnkoLogger {

    /**
     * Must be assigned before the dialog is shown, because onStart and onCreateView read it. A
     * popup the system recreates has none, so onCreate dismisses it.
     */
    lateinit var item: RouteListItem
    /**
     * Horizontal window position in pixels, read only in onStart, where it is shifted 40 dp to the
     * left before use; it stays 0 unless set before the dialog starts.
     */
    var x: Int = 0
    /**
     * Vertical window position in pixels, used unchanged as the window's y in onStart.
     */
    var y: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Checked through the property reference because reading an unset lateinit item would
        // throw instead of returning a value.
        if (!::item.isInitialized) dismiss()
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Each branch converts dp to pixels with dip. For example, WAYPOINT, NDB and VHF all
            // get 140 by 270 dp, which is 280 by 540 px at density 2. SID, STAR and APPROACH share
            // one size because onCreateView gives them the same procedure layout.
            when (item.type) {
                RouteListItemType.AIRPORT -> window?.setLayout(requireActivity().dip(170), requireActivity().dip(112))
                RouteListItemType.RUNWAY -> window?.setLayout(requireActivity().dip(150), requireActivity().dip(150))
                RouteListItemType.SID -> window?.setLayout(requireActivity().dip(220), requireActivity().dip(230))
                RouteListItemType.STAR -> window?.setLayout(requireActivity().dip(220), requireActivity().dip(230))
                RouteListItemType.APPROACH -> window?.setLayout(requireActivity().dip(220), requireActivity().dip(230))
                RouteListItemType.WAYPOINT -> window?.setLayout(requireActivity().dip(140), requireActivity().dip(270))
                RouteListItemType.NDB -> window?.setLayout(requireActivity().dip(140), requireActivity().dip(270))
                RouteListItemType.VHF -> window?.setLayout(requireActivity().dip(140), requireActivity().dip(270))
                RouteListItemType.AIRWAY -> window?.setLayout(requireActivity().dip(150), requireActivity().dip(112))
                RouteListItemType.ERROR -> window?.setLayout(requireActivity().dip(250), requireActivity().dip(210))
            }
            val params = window?.attributes
            // A dim amount of 0 together with FLAG_DIM_BEHIND leaves the content behind the popup
            // at full brightness.
            params?.dimAmount = 0f
            if (params != null) params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND

            window?.setGravity(Gravity.TOP or Gravity.LEFT)//x and y are measured from the top left corner
            // With x = 300 px at density 2, dip(40) is 80, so the window's left edge lands at 220
            // px.
            params?.x = x - requireActivity().dip(40) // subtract 40 dp
            params?.y = y
            // Assigning attributes back is what pushes the edited size-independent position and
            // dim values to the window.
            window?.attributes = params
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Used as an expression, this when must cover every RouteListItemType, so a new type fails
        // to compile until it gets a builder here.
        return when(item.type) {
            RouteListItemType.AIRPORT -> setupAirport(inflater, container)
            RouteListItemType.SID -> setupProcedure(inflater, container)
            RouteListItemType.STAR -> setupProcedure(inflater, container)
            RouteListItemType.APPROACH -> setupProcedure(inflater, container)
            RouteListItemType.WAYPOINT -> setupFix(inflater, container)
            RouteListItemType.NDB -> setupFix(inflater, container)
            RouteListItemType.VHF -> setupFix(inflater, container)
            RouteListItemType.AIRWAY -> setupAirway(inflater, container)
            RouteListItemType.RUNWAY -> setupRunway(inflater, container)
            RouteListItemType.ERROR -> setupError(inflater, container)
        }
    }

    fun setupAirport(inflater: LayoutInflater, container: ViewGroup?): View{
        val view = inflater.inflate(R.layout.route_popup_airport, container, false)

        val openChartsButton = view.find<RelativeLayout>(R.id.route_popup_airport_open_charts_button)
        val cancelButton = view.find<RelativeLayout>(R.id.route_popup_airport_cancel_button)

        openChartsButton.setOnClickListener {
            // Opens the chart list for the airport held by the item and then closes the popup.
            EventBus.getDefault().post(OpenChartListEvent(item.airport))
            dismiss()
        }

        cancelButton.setOnClickListener {
            dismiss()
        }
        return view
    }

    fun setupRunway(inflater: LayoutInflater, container: ViewGroup?): View{
        val view = inflater.inflate(R.layout.route_popup_runway, container, false)

        val changeButton = view.find<RelativeLayout>(R.id.route_popup_runway_change_button)
        val cancelButton = view.find<RelativeLayout>(R.id.route_popup_runway_cancel_button)
        val deleteButton = view.find<RelativeLayout>(R.id.route_popup_runway_delete_button)

        changeButton.setOnClickListener {
            // The anchor point is taken from the change button's position. The receiving list can
            // then appear near where the user tapped.
            val point = Point(changeButton.position().x, changeButton.position().y)
            // An approach runway reopens the approach picker, shifted 20 dp right (40 px at
            // density 2). Any other runway reopens the runway picker at the unshifted point.
            if (item.isApproachRunway){
                point.x += requireActivity().dip(20)
                task {
                    EventBus.getDefault().post(ApproachesButtonClickedEvent(point))
                }
            }else{
                task {
                    EventBus.getDefault().post(RunwaysButtonClickedEvent(point))
                }
            }
            // Pops the activity's fragment back stack right away instead of calling dismiss(). The
            // post inside task runs on a worker thread, so it can happen after this pop.
            activity?.supportFragmentManager?.popBackStackImmediate()
        }

        deleteButton.setOnClickListener {
            info("Delete runway")
            // Posted synchronously on the click thread, before dismiss, with the item itself as
            // the payload.
            EventBus.getDefault().post(DeleteRouteItemEvent(item))
            dismiss()
        }

        cancelButton.setOnClickListener {
            dismiss()
        }
        return view
    }

    fun setupFix(inflater: LayoutInflater, container: ViewGroup?): View{
        val view = inflater.inflate(R.layout.route_popup_fix, container, false)

        val insertBeforeButton = view.find<RelativeLayout>(R.id.route_popup_fix_insert_before_button)
        val insertAfterButton = view.find<RelativeLayout>(R.id.route_popup_fix_insert_after_button)
        val moveRightButton = view.find<RelativeLayout>(R.id.route_popup_fix_move_right_button)
        val moveLeftButton = view.find<RelativeLayout>(R.id.route_popup_fix_move_left_button)
        val deleteButton = view.find<RelativeLayout>(R.id.route_popup_fix_delete_button)
        val cancelButton = view.find<RelativeLayout>(R.id.route_popup_fix_cancel_button)

        insertBeforeButton.setOnClickListener {
            task {
                // indexOf gives -1 when the item is no longer in the route, and routeList may be
                // null. The index > 0 test means nothing is posted in either case, nor when the
                // fix is the first entry.
                val index = CurrentFlight.routeList?.indexOf(item)
                if (index != null && index > 0)
                    EventBus.getDefault().post(InsertFixEvent(index))
            }
            activity?.supportFragmentManager?.popBackStackImmediate()
        }

        insertAfterButton.setOnClickListener {
            task {
                // The new fix goes at the slot after the item, so for an item at index 3 the event
                // carries 4.
                val index = CurrentFlight.routeList?.indexOf(item)
                if (index != null)
                    EventBus.getDefault().post(InsertFixEvent(index + 1))
            }
            activity?.supportFragmentManager?.popBackStackImmediate()
        }

        moveRightButton.setOnClickListener {
            task {
                // Only the item's current index and a direction are sent. Whether the move is
                // possible at either end of the route is left to the event's receiver.
                val index = CurrentFlight.routeList?.indexOf(item)
                if (index != null)
                    EventBus.getDefault().post(MoveFixEvent(index, MoveFixDirection.RIGHT))
            }
            activity?.supportFragmentManager?.popBackStackImmediate()
        }

        moveLeftButton.setOnClickListener {
            task {
                val index = CurrentFlight.routeList?.indexOf(item)
                if (index != null)
                    EventBus.getDefault().post(MoveFixEvent(index, MoveFixDirection.LEFT))
            }
            activity?.supportFragmentManager?.popBackStackImmediate()
        }

        deleteButton.setOnClickListener {
            EventBus.getDefault().post(DeleteRouteItemEvent(item))
            dismiss()
        }

        cancelButton.setOnClickListener {
            dismiss()
        }
        return view
    }

    fun setupProcedure(inflater: LayoutInflater, container: ViewGroup?): View{
        val view = inflater.inflate(R.layout.route_popup_procedure, container, false)

        val cancelButton = view.find<RelativeLayout>(R.id.route_popup_procedure_cancel_button)
        val showChartButton = view.find<RelativeLayout>(R.id.route_popup_procedure_show_chart_button)
        val showChartOverlayedButton = view.find<RelativeLayout>(R.id.route_popup_procedure_show_chart_overlayed_button)
        val changeButton = view.find<RelativeLayout>(R.id.route_popup_procedure_change_button)
        val deleteButton = view.find<RelativeLayout>(R.id.route_popup_procedure_delete_button)

        showChartOverlayedButton.setOnClickListener {
            // SID charts are searched in the departure charts, while STAR and APPROACH charts are
            // searched in the destination charts. A null chart list or no matching code leaves
            // chartToShow null.
            val chartToShow: Chart? = when (item.type) {
                RouteListItemType.SID -> {
                    // Charts without procedure codes never match. The first chart whose codes
                    // contain the procedure identifier is used.
                    CurrentFlight.departureCharts?.firstOrNull { it.procedureCodes?.contains(item.sid.identifier) == true }
                }
                RouteListItemType.STAR -> {
                    CurrentFlight.destinationCharts?.firstOrNull { it.procedureCodes?.contains(item.star.identifier) == true }
                }
                RouteListItemType.APPROACH -> {
                    CurrentFlight.destinationCharts?.firstOrNull { it.procedureCodes?.contains(item.approach.identifier) == true }
                }
                else -> null
            }
            // Requires the host activity to be MainActivity. When no chart matched, the popup
            // still closes without showing anything.
            if (chartToShow != null)
                (activity as MainActivity).showOverlayChartOnMap(chartToShow)
            dismiss()
        }

        showChartButton.setOnClickListener {
            val chartToShow: Chart? = when (item.type) {
                RouteListItemType.SID -> {
                    CurrentFlight.departureCharts?.firstOrNull { it.procedureCodes?.contains(item.sid.identifier) == true }
                }
                RouteListItemType.STAR -> {
                    CurrentFlight.destinationCharts?.firstOrNull { it.procedureCodes?.contains(item.star.identifier) == true }
                }
                RouteListItemType.APPROACH -> {
                    CurrentFlight.destinationCharts?.firstOrNull { it.procedureCodes?.contains(item.approach.identifier) == true }
                }
                else -> null
            }
            // Uses the same chart lookup as the overlay button but hands the chart to an EventBus
            // event instead of calling the activity.
            if (chartToShow != null)
                EventBus.getDefault().post(ShowAirportChartEvent(chartToShow, false))
            dismiss()
        }

        changeButton.setOnClickListener {
            // The anchor is placed 100 dp above the change button, e.g. 200 px higher at density
            // 2. An APPROACH item also gets 20 dp added to x below.
            val point = Point(changeButton.position().x, changeButton.position().y - requireActivity().dip(100))
            // Types other than SID, STAR and APPROACH post nothing and leave the popup open.
            when (item.type) {
                RouteListItemType.SID -> {
                    task {
                        EventBus.getDefault().post(DeparturesButtonClickedEvent(point))
                    }
                    activity?.supportFragmentManager?.popBackStackImmediate()
                }
                RouteListItemType.STAR -> {
                    task {
                        EventBus.getDefault().post(ArrivalsButtonClickedEvent(point))
                    }
                    activity?.supportFragmentManager?.popBackStackImmediate()
                }
                RouteListItemType.APPROACH -> {
                    point.x += requireActivity().dip(20)
                    task {
                        EventBus.getDefault().post(ApproachesButtonClickedEvent(point))
                    }
                    activity?.supportFragmentManager?.popBackStackImmediate()
                }
                else -> {}
            }
        }

        deleteButton.setOnClickListener {
            info("delete procedure")
            // Same removal path as runways, fixes and airways: the item is posted and the popup
            // closes.
            EventBus.getDefault().post(DeleteRouteItemEvent(item))
            dismiss()
        }

        cancelButton.setOnClickListener {
            dismiss()
        }

        return view
    }



    fun setupAirway(inflater: LayoutInflater, container: ViewGroup?): View{
        val view = inflater.inflate(R.layout.route_popup_airway, container, false)

        val cancelButton = view.find<RelativeLayout>(R.id.route_popup_airway_cancel_button)
        val deleteButton = view.find<RelativeLayout>(R.id.route_popup_airway_delete_button)

        // An airway entry offers only delete and cancel, so there is no positional or chart action
        // to wire.
        deleteButton.setOnClickListener {
            info("delete airway")
            EventBus.getDefault().post(DeleteRouteItemEvent(item))
            dismiss()
        }


        cancelButton.setOnClickListener {
            dismiss()
        }
        return view
    }

    fun setupError(inflater: LayoutInflater, container: ViewGroup?): View{
        val view = inflater.inflate(R.layout.route_popup_error, container, false)

        val cancelButton = view.find<RelativeLayout>(R.id.route_popup_error_cancel_button)
        val deleteButton = view.find<RelativeLayout>(R.id.route_popup_error_delete_button)
        val errorTextView = view.find<TextView>(R.id.route_popup_error_textview)

        // Shows the message of the item's error so the user can decide whether to delete the
        // entry.
        errorTextView.text = item.error.message

        deleteButton.setOnClickListener {
            // Deleting an error entry uses the same DeleteRouteItemEvent as every other type, so
            // the receiver handles all removals in one place.
            EventBus.getDefault().post(DeleteRouteItemEvent(item))
            dismiss()
        }
        cancelButton.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }
}
