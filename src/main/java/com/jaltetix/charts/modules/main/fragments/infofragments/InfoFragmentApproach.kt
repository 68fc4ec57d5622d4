/*
 * Shows the details of one approach procedure and draws it on the map held by MainActivity.
 * onCreateView binds the views, sets up the linked chart and route buttons, and builds the
 * transition list from the procedure's legs. It then calls onModelUpdated, which filters the legs
 * for the chosen transition and asks the activity to redraw the highlight and leg markers. The
 * fields procedure, transitions and showLegs are shared between these steps, so transitions must
 * be filled before onModelUpdated reads it by spinner position. The procedure is kept across
 * recreation as Moshi JSON in the saved state bundle.
 */
package com.jaltetix.charts.modules.main.fragments.infofragments

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.jaltetix.charts.R
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.navdata.Leg
import com.jaltetix.charts.models.navdata.LegGeometry
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.navdata.TerminalProcedureType
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.InsertRouteItemEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.Moshi

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

import se.melsarex.charts.AirportBrowser.Events.ShowAirportChartEvent

/**
 * Acts as its own spinner listener, so every transition choice comes back through onItemSelected
 * into the same redraw path as the label checkbox.
 */
class InfoFragmentApproach :
        Fragment(), ProcedureInfoFragment, AnkoLogger, AdapterView.OnItemSelectedListener {
    /**
     * Set by the caller before the view is created; when it is still null in onCreateView the
     * fragment asks to be hidden instead of building its controls.
     */
    override var procedure: TerminalProcedure? = null
    /**
     * Passed unchanged to MainActivity.highlightProcedure on every redraw.
     */
    override var offset = 0
    override var type: TerminalProcedureType? = null
    override var linkedChart: Chart? = null
    private val runwayCheckBoxes: ArrayList<CheckBox> = ArrayList()
    /**
     * mutableSetOf keeps insertion order, so the spinner lists fixes in leg order with each fix
     * once; for example, legs with fixes A, B, A give A, B.
     */
    private val transitionIdentifiers =
            mutableSetOf<String>() // Create an empty set of string to hold the different
    // transitions
    private var hasOtherTransitionsThanRunways = false
    private var showLegs = false
    /**
     * Spinner entries; position i in the spinner is index i here, and after onCreateView with a
     * procedure the last entry is always "Final".
     */
    private var transitions: Array<String> = arrayOf()
    /**
     * Matches a runway designator at the start of a string, such as "RW27" or "RW09L"; it has no
     * end anchor, so only the prefix is checked.
     */
    private val runwayRegex = "^RW{1}\\d{1,2}[LRCTB]{0,1}".toRegex()
    /**
     * Matches one trailing side letter, such as the "L" at the end of "09L".
     */
    private val directionRegex = "[LRCT]{1}$".toRegex()

    private lateinit var name: MaterialEditText
    private lateinit var closeCrossButton: TextView
    private lateinit var transitionSpinner: Spinner
    private lateinit var showSpadesCheckbox: CheckBox
    private lateinit var checkboxGroup: GridLayout
    private lateinit var linkedChartContainer: RelativeLayout
    private lateinit var linkedChartTextView: TextView
    private lateinit var linkedChartOverlayButton: RelativeLayout
    private lateinit var linkedChartWindowedButton: RelativeLayout
    private lateinit var windowTitle: TextView
    private lateinit var linkedChartHeaderTextView: TextView
    private lateinit var linkedChartColorBar: View
    private lateinit var setInRouteButton: Button
    private lateinit var runwayHeader: TextView
    private lateinit var transitionHeader: TextView

    companion object {
        /**
         * Bundle key for the procedure JSON written in onSaveInstanceState and read in onCreate.
         */
        private var PROCEDURE_KEY = "procedure_key"

        private val TAG = InfoFragmentSid::class.java.name

        /**
         * The arguments bundle stays empty; procedure, type, offset and linkedChart are set as
         * properties after construction.
         */
        fun newInstance(): InfoFragmentApproach {
            val fragment = InfoFragmentApproach()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores only the procedure; the !! means a bundle without the key throws here.
        if (savedInstanceState != null) {
            val jsonAdapter = Moshi.Builder().build().adapter(TerminalProcedure::class.java)
            procedure = jsonAdapter.fromJson(savedInstanceState.getString(PROCEDURE_KEY)!!)
        }
        // Keeps this instance through configuration changes, so properties that are not saved,
        // such as linkedChart, type and offset, survive that case.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.info_fragment_procedure, container, false)
        windowTitle = view.findViewById(R.id.window_title)
        // Only windowTitle is bound before this return, so the other lateinit views stay unset and
        // nothing that touches them may run on this path.
        if (procedure == null) {
            EventBus.getDefault().post(HideInfoFragmentEvent())
            return view
        }
        name = view.findViewById(R.id.info_sid_name)
        checkboxGroup = view.findViewById(R.id.sid_fragment_runway_checkbox_group)
        closeCrossButton = view.findViewById(R.id.info_sid_close_button)
        transitionSpinner = view.findViewById(R.id.procedure_fragment_transition_spinner)
        showSpadesCheckbox = view.findViewById(R.id.procedure_fragment_show_labels_button)
        linkedChartContainer = view.findViewById(R.id.linked_chart_container)
        linkedChartTextView = view.findViewById(R.id.linked_chart_textview)
        linkedChartOverlayButton =
                view.findViewById(R.id.procedure_fragment_linked_chart_overlay_button)
        linkedChartWindowedButton =
                view.findViewById(R.id.procedure_fragment_linked_chart_windowed_button)
        linkedChartHeaderTextView = view.findViewById(R.id.procedure_linked_chart_header_textview)
        linkedChartColorBar = view.findViewById(R.id.linked_chart_line_graphic)
        setInRouteButton = view.findViewById(R.id.procedure_set_in_route_button)
        runwayHeader = view.findViewById(R.id.procedure_fragment_runways_header)
        transitionHeader = view.findViewById(R.id.procedure_fragment_transition_header)

        // Set or hide the overlay chart button
        if (linkedChart != null) {
            // Shows the chart's index number and procedure identifier separated by a space.
            linkedChartTextView.text =
                    "${linkedChart?.indexNumber} ${linkedChart?.procedureIdentifier}"
            val overlayDrawable = ContextCompat.getDrawable(activity!!, R.drawable.overlay_button)
            val windowDrawable =
                    ContextCompat.getDrawable(activity!!, R.drawable.button_show_charts)
            // Wraps each icon in a ripple that shows white when pressed.
            linkedChartOverlayButton.background = getBackgroundDrawable(Color.WHITE, overlayDrawable!!)
            linkedChartWindowedButton.background = getBackgroundDrawable(Color.WHITE, windowDrawable!!)

            linkedChartColorBar.setBackgroundColor(
                    ContextCompat.getColor(activity!!, R.color.approach_color)
            )
            setInRouteButton.setBackgroundColor(
                    ContextCompat.getColor(activity!!, R.color.approach_color)
            )
            // A non-null local copy so the click lambdas below capture a fixed chart.
            val linkedChart = this@InfoFragmentApproach.linkedChart!!
            // The map overlay needs a georeferenced chart; without one the overlay button is
            // dimmed to 30% and gets no click listener.
            if (linkedChart.hasGeoRef) {
                linkedChartOverlayButton.setOnClickListener {
                    (activity as MainActivity).showOverlayChartOnMap(linkedChart)
                }
                linkedChartTextView.setOnClickListener {
                    (activity as MainActivity).showOverlayChartOnMap(linkedChart)
                }
            } else {
                linkedChartOverlayButton.alpha = 0.3f
            }
            linkedChartWindowedButton.setOnClickListener {
                // Posts the chart with the second argument set to false.
                EventBus.getDefault().post(ShowAirportChartEvent(linkedChart, false))
            }
        } else {
            linkedChartContainer.visibility = View.GONE
            linkedChartHeaderTextView.visibility = View.GONE
        }

        // Give the Set in Route-button its functionality
        setInRouteButton.setOnClickListener {
            // Copy the procedure to insert into the route
            val approachToInsert =
                    TerminalProcedure(
                            procedure?.identifier!!,
                            procedure?.airport!!,
                            procedure?.runways!!,
                            procedure?.presentationText!!,
                            procedure?.legs!!,
                            procedure?.transitionPoints!!,
                            null,
                            null,
                            null
                    )

            // Automatically pre select the transition if there is only one to choose from
            if (procedure?.transitionPoints?.size == 1) {
                // With exactly one transition point it is chosen automatically, whatever the
                // spinner shows.
                approachToInsert.selectedTransitionPoint = procedure!!.transitionPoints[0]
                approachToInsert.preSelectedFix = procedure!!.transitionPoints[0]
            } else if (transitionSpinner.selectedItem != "All transitions" &&
                            transitionSpinner.selectedItem != "Final" &&
                            transitionSpinner.isEnabled
            ) {
                // Otherwise the spinner value is used only if the spinner is enabled and not on
                // "All transitions" or "Final"; on "Final" both fields stay null.
                approachToInsert.selectedTransitionPoint = transitionSpinner.selectedItem as String
                approachToInsert.preSelectedFix = transitionSpinner.selectedItem as String
            }

            // Insert the item
            val item = RouteListItem(RouteListItem.RouteListItemType.APPROACH)
            // The route list receives the copy, not the displayed procedure, through the posted
            // event.
            item.approach = approachToInsert
            EventBus.getDefault().post(InsertRouteItemEvent(item))
        }

        // Using safe call operator here because the procedure sometimes is null
        name.setText(procedure?.presentationText)
        windowTitle.text = type?.value

        // Clears the highlight and the markers before hiding, so nothing drawn by this fragment
        // stays on the map.
        closeCrossButton.setOnClickListener {
            (activity as MainActivity).clearMapFromGeoJsonHighlight()
            (activity as MainActivity).clearMapFromProcedureMarkersOnly()
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }

        // Toggle the leg labels on the map
        showSpadesCheckbox.setOnCheckedChangeListener { _, isChecked ->
            showLegs = isChecked
            // Redraws so the leg markers appear or disappear right away.
            onModelUpdated()
        }

        procedure?.let {
            // Hide the runway checkboxes
            runwayHeader.visibility = View.GONE
            // The runway checkboxes are not used for approaches, so both the header and the grid
            // are hidden.
            checkboxGroup.visibility = View.GONE

            // Push the transition checkbox header to the top
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            // Anko dip converts 10 dp to pixels for this screen.
            params.topMargin = requireActivity().dip(10)
            transitionHeader.layoutParams = params

            // Loop through all the legs and add all transition identifiers to the list
            for (leg in it.legs) {
                // Only transition legs with a non-empty fix are listed; a leg whose isTransition
                // is null throws on the !!.
                if (leg.isTransition!! && leg.fixIdentifier != "") transitionIdentifiers.add(leg.fixIdentifier!!)
            }

            // Convert transitionIdentifiers to array and add a "Final" string to the end
            transitions = transitionIdentifiers.toTypedArray() + "Final"
        }

        // Create adapter for the transition spinner
        val spinnerAdapter =
                ArrayAdapter<String>(activity!!, R.layout.procedure_spinner_item, transitions)

        // Collapsed items use the custom layout, while the open list uses the platform dropdown
        // row.
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        transitionSpinner.adapter = spinnerAdapter
        // Tints the spinner background white with SRC_ATOP.
        transitionSpinner
                .background
                .setColorFilter(
                        transitionSpinner.resources.getColor(R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                )
        transitionSpinner.onItemSelectedListener = this

        // Disable transition picker if there are no transitions to choose from
        if (transitions.size == 1) {
            // A single entry can only be "Final", so there is nothing to pick; the spinner is
            // disabled and its tint cleared.
            transitionSpinner.isEnabled = false
            transitionSpinner.background.setColorFilter(0, PorterDuff.Mode.CLEAR)
        }

        // Check if we have a preselected transition point, if yes, select it in the dropdown
        procedure?.let {
            // A preselected fix is restored only when it is one of the listed transitions;
            // otherwise the spinner stays on its first entry.
            if (transitions.size > 1) it.preSelectedFix?.let {
                if (transitions.contains(it))
                        transitionSpinner.setSelection(transitions.indexOf(it))
            }
        }

        // Show the leg labels by default
        showSpadesCheckbox.isChecked = true
        // Setting isChecked fires the listener only when the state changes, so the explicit call
        // below makes sure the map is drawn even if the box was already checked.
        showLegs = true
        onModelUpdated()

        return view
    }

    /**
     * Every spinner selection redraws the map for the new transition.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onModelUpdated()
    }

    /**
     * Worked example: with "A" selected, the first transition leg whose fix is A gives its
     * transitionIdentifier, say T1, and legs with T1 or an empty identifier are kept. If no such
     * leg exists the identifier is null, so only legs with an empty or null identifier pass. With
     * "Final" only legs with an empty identifier are kept. The filtered legs are wrapped in a new
     * procedure and drawn after both map layers are cleared.
     */
    private fun onModelUpdated() {
        // Relies on transitions and the spinner adapter holding the same array, so the position
        // indexes it directly.
        val selectedTransitionIdentifier = transitions[transitionSpinner.selectedItemPosition]
        var legsToHighlight: MutableList<Leg> = mutableListOf()

        if (selectedTransitionIdentifier != "Final") {
            // Get the transition leg of the selected fix
            val transitionLeg = procedure!!.legs.firstOrNull {
                it.isTransition!! && it.fixIdentifier ==
                        selectedTransitionIdentifier
            }

            // Get the transition identifier of the selected fix
            val transitionIdentifier = transitionLeg?.transitionIdentifier

            // Add legs from the selected transition and common legs
            legsToHighlight.addAll(procedure!!.legs.filter
            { it.transitionIdentifier == transitionIdentifier ||
                    it.transitionIdentifier == "" })
        } else {
            // Only select the "common" legs
            legsToHighlight.addAll(procedure!!.legs.filter {
                it.transitionIdentifier == "" })
        }

        // Create a new procedure based on these legs
        val procedureToAdd = createProcedureFromLegs(legsToHighlight)

        // Clear the map and highlight the created procedure
        (activity as MainActivity).clearMapFromProcedureMarkersOnly()
        (activity as MainActivity).clearMapFromGeoJsonHighlight()
        (activity as MainActivity).highlightProcedure(procedureToAdd, false, true, offset)
        // Markers are added after the highlight, and showLegSpades clears the procedure markers
        // again first.
        if (showLegs) {
            showLegSpades(legsToHighlight)
        }
    }

    /**
     * Keeps identifier, airport, runways, text and transition points from the shown procedure and
     * replaces only the legs; the other constructor parameters keep their defaults.
     */
    private fun createProcedureFromLegs(legs: MutableList<Leg>): TerminalProcedure {
        return TerminalProcedure(procedure!!.identifier, procedure!!.airport,
                procedure!!.runways, procedure!!.presentationText, legs,
                procedure!!.transitionPoints)
    }

    /**
     * Adds a map marker for each leg that has a named fix, walking the legs from last to first.
     */
    private fun showLegSpades(legs: MutableList<Leg>) {
        // We need to reverse the list for the map markers to end up in the correct order
        val reversed = legs.asReversed()
        (activity as MainActivity).clearMapFromProcedureMarkersOnly()
        for (leg in reversed) {
            // Try to add leg label to markers if it is a named fix
            if (leg.fixIdentifier != null && leg.fixIdentifier != "") {
                // The leg geometry is a JSON string parsed into LegGeometry; a leg whose
                // coordinates come back null gets no marker.
                val jsonAdapter = Moshi.Builder().build().adapter(LegGeometry::class.java)
                val coordinates = jsonAdapter.fromJson(leg.geometry!!)?.coordinates

                // Determine if the fix is a fly-over fix
                val fixIsFlyOverFix = leg.pathAndTermination!!.substring(1, 2) == "F" && leg.pathAndTermination != "IF"

                // A fix counts as fly-over when the second character of pathAndTermination is "F",
                // except for "IF"; for example "TF" is flagged, while "IF" and "CA" are not.
                if (coordinates != null) (activity as MainActivity).addLegMarker(leg.fixIdentifier,
                        coordinates, "leg-tooltip", fixIsFlyOverFix)
            }
        }
    }

    /**
     * The drawable is the ripple's content and no mask is given, so the ripple uses the content's
     * bounds.
     */
    fun getBackgroundDrawable(pressedColor: Int, backgroundDrawable: Drawable): RippleDrawable {
        return RippleDrawable(
                getPressedState(pressedColor),
                backgroundDrawable,
                null
        )
    }

    /**
     * One entry with an empty state set matches every state, so pressedColor is the ripple color
     * in all states.
     */
    fun getPressedState(pressedColor: Int): ColorStateList {
        return ColorStateList(
                arrayOf(
                        intArrayOf()
                ),
                intArrayOf(
                        pressedColor
                )
        )
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val jsonAdapter = Moshi.Builder().build().adapter(TerminalProcedure::class.java)
        // Only the procedure is saved; the spinner choice and the label toggle are rebuilt in
        // onCreateView.
        outState.putString(PROCEDURE_KEY, jsonAdapter.toJson(procedure))
        super.onSaveInstanceState(outState)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }
}
