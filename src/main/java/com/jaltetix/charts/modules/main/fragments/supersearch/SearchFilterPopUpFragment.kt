/*
 * Shows a small dimmed popup with eight chart-filter rows: None, Airports, Waypoints, NDB Navaids,
 * VHF Navaids, Holding Patterns, Airways and Airspaces. The caller sets selectedFilter and y
 * before the dialog is shown. onCreateView reads selectedFilter to colour the matching row with
 * the selection colour and every other row white. onStart reads y to place the window vertically.
 * Tapping a row colours it, posts a ChartListFilterChangeEvent with that row's ChartFilterType on
 * the default EventBus, and dismisses the popup, so the choice reaches the app only through bus
 * subscribers.
 */
package com.jaltetix.charts.modules.main.fragments.supersearch

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.jaltetix.charts.R
import com.jaltetix.charts.events.charts.ChartListFilterChangeEvent

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

/**
 * A DialogFragment that holds no filter state of its own beyond selectedFilter. Each row's label,
 * icon and click handler are wired in onCreateView, and the window geometry is applied later in
 * onStart, once the dialog's window exists.
 */
class SearchFilterPopUpFragment : DialogFragment(), AnkoLogger {

    /**
     * Row containers from the inflated layout, assigned only in onCreateView. Reading any of them
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var noneFilterButton : RelativeLayout
    private lateinit var airportsFilterButton : RelativeLayout
    private lateinit var waypointsFilterButton : RelativeLayout
    private lateinit var ndbFilterButton : RelativeLayout
    private lateinit var vhfFilterButton : RelativeLayout
    private lateinit var holdingpatternFilterButton : RelativeLayout
    private lateinit var airwaysFilterButton : RelativeLayout
    private lateinit var airspacesFilterButton : RelativeLayout
    private val closeButton: TextView? = null
    var x = 0
    /**
     * Vertical screen coordinate in pixels, read only in onStart. The window's final y offset is
     * this value minus 15 dip. For example, y = 400 at density 2.0 gives 400 - 30 = 370 px from
     * the top.
     */
    var y = 0
    /**
     * Must be set before onCreateView runs to affect highlighting. When it is null, no enum value
     * matches, so every row is drawn white.
     */
    var selectedFilter : ChartFilterType? = null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Window size and position are set here rather than in onCreateView because the dialog's
     * window is only ready to take layout changes once the dialog is being shown.
     */
    override fun onStart() {
        super.onStart()

        // DialogFragment.dialog is null when the fragment is not shown as a dialog, and then the
        // whole block is skipped.
        val dialog: Dialog? = dialog
        if (dialog != null) {
            dialog.window?.let {
                // dip() converts dp to pixels with the display density. At density 3.0 the popup
                // becomes 540 x 1185 px.
                val width: Int = requireActivity().dip(180)
                val height: Int = requireActivity().dip(395)
                it.setLayout(width, height)
            }

            val window: Window? = dialog.window
            val attributes: WindowManager.LayoutParams? = window?.attributes
            // dimAmount only takes effect together with FLAG_DIM_BEHIND, which is OR-ed into the
            // existing flags next so that other window flags are kept.
            attributes?.dimAmount = 0.5f
            if (attributes != null) {
                attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }
            // Anchor the popup to the top-left corner so x/y act as offsets
            dialog.window?.setGravity(Gravity.TOP or Gravity.LEFT)
            // The horizontal offset is a constant 135 dip from the left edge, applied relative to
            // the TOP|LEFT gravity set just above.
            attributes?.x = 0 + requireActivity().dip(135)
            // With TOP gravity, the 15 dip subtraction raises the popup slightly above the y
            // coordinate the caller supplied.
            attributes?.y = (y - requireActivity().dip(15))
            // Writing the params back is what makes the window apply the changed dim amount, flags
            // and offsets.
            dialog.window?.attributes = attributes
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because DialogFragment attaches the returned view to the dialog
        // itself.
        val view = inflater.inflate(R.layout.search_filter_popup_fragment, container, false)

        // Each lookup is cast straight to RelativeLayout. A missing id or a different view type in
        // the layout throws here, before any row is configured.
        noneFilterButton = view.findViewById<View>(R.id.none_filter_button) as RelativeLayout
        airportsFilterButton = view.findViewById<View>(R.id.airports_filter_button) as RelativeLayout
        waypointsFilterButton= view.findViewById<View>(R.id.waypoints_filter_button) as RelativeLayout
        ndbFilterButton = view.findViewById<View>(R.id.ndb_filter_button) as RelativeLayout
        vhfFilterButton = view.findViewById<View>(R.id.vhf_filter_button) as RelativeLayout
        holdingpatternFilterButton = view.findViewById<View>(R.id.holdingpattern_filter_button) as RelativeLayout
        airwaysFilterButton = view.findViewById<View>(R.id.airways_filter_button) as RelativeLayout
        airspacesFilterButton = view.findViewById<View>(R.id.airspaces_filter_button) as RelativeLayout

        //Adding None filter button
        val noneFilterNameTextView = noneFilterButton.findViewById<View>(R.id.filter_name_textview) as TextView
        // Every row reuses the same child ids, filter_name_textview and filter_item_icon, so
        // children are looked up inside each row container rather than in the whole view. The None
        // row has a label only and gets no icon tint.
        noneFilterNameTextView.text = "None"
        if(selectedFilter == ChartFilterType.NONE) {
            noneFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
        } else {
            noneFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.white)
        }
        // The click handler colours the row, posts the event, then dismisses. The row that was
        // highlighted before is not reset to white, because the popup closes right away.
        noneFilterButton.setOnClickListener {
            noneFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            EventBus.getDefault().post(ChartListFilterChangeEvent(ChartFilterType.NONE))
            dismiss();
        }

        //Adding Airport filter button
        val airportFilterNameTextView = airportsFilterButton.findViewById<View>(R.id.filter_name_textview) as TextView
        val airportFilterItemIcons = airportsFilterButton.findViewById<View>(R.id.filter_item_icon) as ImageView
        airportFilterItemIcons.setImageResource(R.drawable.icon_airport)
        airportFilterNameTextView.text = "Airports"
        // This white tint is replaced by one of the two branches below, which together cover every
        // value of selectedFilter.
        airportFilterItemIcons.setColorFilter(airportsFilterButton.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)

        // PorterDuff SRC_ATOP paints the colour only over the icon's opaque pixels, so the icon
        // keeps its shape and takes a flat tint.
        if(selectedFilter == ChartFilterType.AIRPORT) {
            airportFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            airportFilterItemIcons.setColorFilter(airportsFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
        } else {
            airportFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.white)
            airportFilterItemIcons.setColorFilter(airportsFilterButton.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        }

        // Every row handler follows the same order: colour, post the row's own ChartFilterType,
        // dismiss. If a new row copies this block, it must also change the posted type.
        airportsFilterButton.setOnClickListener {
            airportFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            airportFilterItemIcons.setColorFilter(airportsFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
            EventBus.getDefault().post(ChartListFilterChangeEvent(ChartFilterType.AIRPORT))
            dismiss();
        }

        //Adding Waypoints filter button
        val waypointsFilterNameTextView = waypointsFilterButton.findViewById<View>(R.id.filter_name_textview) as TextView
        val waypointFilterItemIcons = waypointsFilterButton.findViewById<View>(R.id.filter_item_icon) as ImageView
        // Unlike the airport row, no default tint is set before the branch. The if/else below
        // still assigns one in both cases.
        waypointFilterItemIcons.setImageResource(R.drawable.icon_waypoint)
        waypointsFilterNameTextView.text = "Waypoints"
        if(selectedFilter == ChartFilterType.WAYPOINT) {
            waypointsFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            waypointFilterItemIcons.setColorFilter(waypointsFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
        } else {
            waypointsFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.white)
            waypointFilterItemIcons.setColorFilter(waypointsFilterButton.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        }

        waypointsFilterButton.setOnClickListener {
            waypointsFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            waypointFilterItemIcons.setColorFilter(waypointsFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
            EventBus.getDefault().post(ChartListFilterChangeEvent(ChartFilterType.WAYPOINT))
            dismiss();
        }

        //Adding NDB filter button
        val ndbFilterNameTextView = ndbFilterButton.findViewById<View>(R.id.filter_name_textview) as TextView
        val ndbFilterItemIcons = ndbFilterButton.findViewById<View>(R.id.filter_item_icon) as ImageView
        ndbFilterItemIcons.setImageResource(R.drawable.icon_ndb)
        ndbFilterNameTextView.text = "NDB Navaids"

        // Same pattern as the rows above: the selection colour only when selectedFilter equals
        // NDB, otherwise white.
        if(selectedFilter == ChartFilterType.NDB) {
            ndbFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            ndbFilterItemIcons.setColorFilter(ndbFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
        } else {
            ndbFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.white)
            ndbFilterItemIcons.setColorFilter(ndbFilterButton.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        }

        ndbFilterButton.setOnClickListener {
            ndbFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            ndbFilterItemIcons.setColorFilter(ndbFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
            EventBus.getDefault().post(ChartListFilterChangeEvent(ChartFilterType.NDB))
            dismiss();
        }

        //Adding VHF filter button
        val vhfFilterNameTextView = vhfFilterButton.findViewById<View>(R.id.filter_name_textview) as TextView
        val vhfFilterItemIcons = vhfFilterButton.findViewById<View>(R.id.filter_item_icon) as ImageView
        vhfFilterItemIcons.setImageResource(R.drawable.icon_vor)
        // The icon is enlarged by 2% about its centre, the default pivot. The VHF,
        // holding-pattern, airways and airspaces icons are scaled (1.02, 1.09, 1.05 and 1.02),
        // while the airport, waypoint and NDB icons stay at 1.0.
        vhfFilterItemIcons.scaleX = 1.02F
        vhfFilterItemIcons.scaleY = 1.02F

        vhfFilterNameTextView.text = "VHF Navaids"

        if(selectedFilter == ChartFilterType.VHF) {
            vhfFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            vhfFilterItemIcons.setColorFilter(vhfFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
        } else {
            vhfFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.white)
            vhfFilterItemIcons.setColorFilter(vhfFilterButton.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        }

        vhfFilterButton.setOnClickListener {
            vhfFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            vhfFilterItemIcons.setColorFilter(vhfFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
            // The event carries VHF, the enum value this row is compared against in its highlight
            // check above.
            EventBus.getDefault().post(ChartListFilterChangeEvent(ChartFilterType.VHF))

            dismiss();
        }

        //Adding Holding pattern filter button
        val holdingpatternFilterNameTextView = holdingpatternFilterButton.findViewById<View>(R.id.filter_name_textview) as TextView
        val holdingpatternFilterItemIcons = holdingpatternFilterButton.findViewById<View>(R.id.filter_item_icon) as ImageView
        holdingpatternFilterItemIcons.setImageResource(R.drawable.icon_holding_pattern)
        // At 1.09, this is the largest scale of any row icon, 9% above its laid-out size.
        holdingpatternFilterItemIcons.scaleX = 1.09F
        holdingpatternFilterItemIcons.scaleY = 1.09F
        holdingpatternFilterNameTextView.text = "Holding Patterns"

        // Highlighted only when selectedFilter is HOLDINGPATTERN, the same value this row posts
        // when tapped.
        if(selectedFilter == ChartFilterType.HOLDINGPATTERN) {
            holdingpatternFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            holdingpatternFilterItemIcons.setColorFilter(holdingpatternFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
        } else {
            holdingpatternFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.white)
            holdingpatternFilterItemIcons.setColorFilter(holdingpatternFilterButton.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        }

        holdingpatternFilterButton.setOnClickListener {
            holdingpatternFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            holdingpatternFilterItemIcons.setColorFilter(holdingpatternFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
            EventBus.getDefault().post(ChartListFilterChangeEvent(ChartFilterType.HOLDINGPATTERN))

            dismiss();
        }

        //Adding airways filter button
        val airwaysFilterNameTextView = airwaysFilterButton.findViewById<View>(R.id.filter_name_textview) as TextView
        val airwaysFilterItemIcons = airwaysFilterButton.findViewById<View>(R.id.filter_item_icon) as ImageView
        // Here the scale is set before the drawable. Both are independent view properties, so
        // their order does not change the result.
        airwaysFilterItemIcons.scaleX = 1.05F
        airwaysFilterItemIcons.scaleY = 1.05F
        airwaysFilterItemIcons.setImageResource(R.drawable.icon_airway)
        airwaysFilterNameTextView.text = "Airways"

        // Highlighted only when selectedFilter is AIRWAY, the same value this row posts when
        // tapped.
        if(selectedFilter == ChartFilterType.AIRWAY) {
            airwaysFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            airwaysFilterItemIcons.setColorFilter(airwaysFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
        } else {
            airwaysFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.white)
            airwaysFilterItemIcons.setColorFilter(airwaysFilterButton.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        }

        airwaysFilterButton.setOnClickListener {
            airwaysFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            airwaysFilterItemIcons.setColorFilter(airwaysFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
            EventBus.getDefault().post(ChartListFilterChangeEvent(ChartFilterType.AIRWAY))

            dismiss();
        }

        //Adding airspace filter button
        val airspacesFilterNameTextView = airspacesFilterButton.findViewById<View>(R.id.filter_name_textview) as TextView
        val airspacesFilterItemIcons = airspacesFilterButton.findViewById<View>(R.id.filter_item_icon) as ImageView
        airspacesFilterItemIcons.scaleX = 1.02F
        airspacesFilterItemIcons.scaleY = 1.02F
        // The airspaces row uses the icon_sector drawable and is highlighted when selectedFilter
        // is AIRSPACE.
        airspacesFilterItemIcons.setImageResource(R.drawable.icon_sector)
        airspacesFilterNameTextView.text = "Airspaces"

        if(selectedFilter == ChartFilterType.AIRSPACE) {
            airspacesFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            airspacesFilterItemIcons.setColorFilter(airspacesFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
        } else {
            airspacesFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.white)
            airspacesFilterItemIcons.setColorFilter(airspacesFilterButton.resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        }

        // This is the last row. Like every other handler, it dismisses right after posting, so
        // nothing on screen shows the new choice beyond the brief colour change.
        airspacesFilterButton.setOnClickListener {
            airspacesFilterNameTextView.textColor =  ContextCompat.getColor(view.context, R.color.selection_color)
            airspacesFilterItemIcons.setColorFilter(airspacesFilterButton.resources.getColor(R.color.selection_color), PorterDuff.Mode.SRC_ATOP)
            EventBus.getDefault().post(ChartListFilterChangeEvent(ChartFilterType.AIRSPACE))

            dismiss();
        }

        // The returned view holds all eight configured rows. Sizing and dimming are still pending
        // until onStart runs.
        return view
    }

    /**
     * Adds nothing to the base lifecycle. The fragment keeps no reference to the context it is
     * attached to.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Also only delegates. The lateinit row fields are not cleared here, so they keep references
     * to the views until the fragment itself is released.
     */
    override fun onDetach() {
        super.onDetach()
    }
}
