/*
 * Shows one arrival procedure in a side panel and draws a filtered subset of its legs on the host
 * MainActivity map. The caller assigns procedure, linkedChart, offset and type before the view is
 * created; a null procedure makes the panel ask to be hidden. onCreateView builds runway
 * checkboxes and a transition spinner from the procedure's runways and legs. Each checkbox click,
 * spinner selection or label toggle calls onModelUpdated, which collects the matching legs, wraps
 * them in a new TerminalProcedure and asks the activity to highlight it and optionally place fix
 * markers. The procedure survives recreation as Moshi JSON in the saved-state bundle.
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
import androidx.core.content.res.ResourcesCompat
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

class InfoFragmentStar : Fragment(), AnkoLogger, AdapterView.OnItemSelectedListener,
    ProcedureInfoFragment {

    /**
     * Set while scanning legs in onCreateView. It becomes true once any leg's transition
     * identifier fails runwayRegex, such as "-" or a fix name. onModelUpdated only resolves a
     * named spinner transition when this is true.
     */
    private var hasOtherTransitionsThanRunways = false
    /**
     * matches() needs the whole string to fit: "RW", one or two digits, then an optional L, R, C,
     * T or B. So "RW09L" and "RW9" match, while "RW09LX" and "-" do not.
     */
    private val runwayRegex = "^RW{1}\\d{1,2}[LRCTB]{0,1}".toRegex()
    /**
     * Finds one trailing L, R, C or T. onModelUpdated replaces it with "B", so "RW27R" becomes
     * "RW27B", while "RW27" has no match and stays unchanged.
     */
    private val directionRegex = "[LRCT]{1}$".toRegex()

    private lateinit var transitionSpinner: Spinner
    private lateinit var transitionHeader: TextView
    private lateinit var runwayHeader: TextView
    private lateinit var checkboxGroup: android.widget.GridLayout
    private lateinit var closeCrossButton: TextView
    private lateinit var name: MaterialEditText
    private lateinit var windowTitle: TextView
    private lateinit var showSpadesCheckbox: CheckBox
    private lateinit var linkedChartContainer: RelativeLayout
    private lateinit var linkedChartTextView: TextView
    private lateinit var linkedChartOverlayButton: RelativeLayout
    private lateinit var linkedChartWindowedButton: RelativeLayout
    private lateinit var linkedChartColorBar: View
    private lateinit var setInRouteButton: Button
    private lateinit var linkedChartHeaderTextView: TextView
    private var showLegs = false
    /**
     * Spinner entries, where the array index equals the spinner position. When there is more than
     * one transition fix, "All transitions" is put first at index 0.
     */
    private var transitions: Array<String> = emptyArray()
    /**
     * Filled in sorted runway order in onCreateView, so onModelUpdated can read checked states
     * without walking the grid's children.
     */
    private val runwayCheckBoxes = ArrayList<CheckBox>()
    /**
     * Insertion-ordered set, so a fix named by several transition legs appears once in the
     * spinner, at its first position.
     */
    private val transitionIdentifiers = linkedSetOf<String>()


    override var linkedChart: Chart? = null
    /**
     * Passed unchanged to highlightProcedure on every update.
     */
    override var offset: Int = 0
    override var procedure: TerminalProcedure? = null
    override var type: TerminalProcedureType? = null

    companion object {
        private val TAG = InfoFragmentSid::class.java.name
        private var PROCEDURE_KEY = "procedure_key"
        /**
         * Returns a fragment with an empty arguments bundle; the procedure and the other interface
         * properties are set on the instance afterwards.
         */
        fun newInstance(): InfoFragmentStar {
            val fragmentFirst = InfoFragmentStar()
            val args = Bundle()
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the procedure from the JSON that onSaveInstanceState writes; the non-null
        // assertion expects that key to be present whenever a saved state exists.
        if (savedInstanceState != null) {
            val procedureAdapter =
                Moshi.Builder().build().adapter(TerminalProcedure::class.java)
            procedure = procedureAdapter.fromJson(savedInstanceState.getString(PROCEDURE_KEY)!!)
        }
        // Keeps this instance across configuration changes, so fields that are not written to the
        // bundle, such as linkedChart, offset and type, keep their values.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val v = inflater.inflate(R.layout.info_fragment_procedure, container, false)
        windowTitle = v.findViewById(R.id.window_title)

        // Returns before the remaining views are looked up, so only windowTitle is initialised on
        // this path.
        if (procedure == null) {
            EventBus.getDefault().post(HideInfoFragmentEvent())
            return v
        }
        name = v.findViewById(R.id.info_sid_name)
        checkboxGroup = v.findViewById(R.id.sid_fragment_runway_checkbox_group)
        closeCrossButton = v.findViewById(R.id.info_sid_close_button)
        transitionSpinner = v.findViewById(R.id.procedure_fragment_transition_spinner)
        showSpadesCheckbox = v.findViewById(R.id.procedure_fragment_show_labels_button)
        linkedChartContainer = v.findViewById(R.id.linked_chart_container)
        linkedChartTextView = v.findViewById(R.id.linked_chart_textview)
        linkedChartOverlayButton = v.findViewById(R.id.procedure_fragment_linked_chart_overlay_button)
        linkedChartWindowedButton = v.findViewById(R.id.procedure_fragment_linked_chart_windowed_button)
        linkedChartHeaderTextView = v.findViewById(R.id.procedure_linked_chart_header_textview)
        linkedChartColorBar = v.findViewById(R.id.linked_chart_line_graphic)
        setInRouteButton = v.findViewById(R.id.procedure_set_in_route_button)
        runwayHeader = v.findViewById(R.id.procedure_fragment_runways_header)
        transitionHeader = v.findViewById(R.id.procedure_fragment_transition_header)

        // The linked chart label reads as index number, a space, then procedure identifier. The
        // chart buttons get a white ripple, and both the colour bar and the route button get the
        // arrival colour only on this branch.
        if (linkedChart != null) {
            val chart = linkedChart!!
            linkedChartTextView.text = (chart.indexNumber + " " + chart.procedureIdentifier)
            val overlayChartDrawable = ContextCompat.getDrawable(this.activity!!, R.drawable.overlay_button)
            val chartDrawable = ContextCompat.getDrawable(this.activity!!, R.drawable.button_show_charts)
            linkedChartOverlayButton.background = getBackgroundDrawable(Color.WHITE, overlayChartDrawable!!)
            linkedChartWindowedButton.background = getBackgroundDrawable(Color.WHITE, chartDrawable!!)
            linkedChartColorBar.setBackgroundColor(ContextCompat.getColor(this.activity!!, R.color.arrival_color))
            setInRouteButton.setBackgroundColor(ContextCompat.getColor(this.activity!!, R.color.arrival_color))

            // Only a georeferenced chart can be overlaid on the map; otherwise the overlay button
            // is dimmed to 30% opacity and gets no click listener.
            if (chart.hasGeoRef) {
                linkedChartOverlayButton.setOnClickListener {
                    (activity as MainActivity).showOverlayChartOnMap(chart)
                }
                linkedChartTextView.setOnClickListener {
                    (activity as MainActivity).showOverlayChartOnMap(chart)
                }
            } else {
                linkedChartOverlayButton.alpha = 0.3f
            }

            linkedChartWindowedButton.setOnClickListener {
                EventBus.getDefault().post(ShowAirportChartEvent(chart, false))
            }
        } else {
            linkedChartContainer.visibility = View.GONE
            linkedChartHeaderTextView.visibility = View.GONE
        }

        // Copies the procedure with every field asserted non-null and the last three constructor
        // arguments left null. The transition point is then set on the copy alone, so the
        // displayed procedure is never changed.
        setInRouteButton.setOnClickListener {
            // Create new instance of procedure to insert to route to make sure all values are set.

            val procedureForRoute = procedure!!.let {
                TerminalProcedure(
                    it.identifier!!,
                    it.airport!!,
                    it.runways!!,
                    it.presentationText!!,
                    it.legs!!,
                    it.transitionPoints!!,
                    null,
                    null,
                    null
                )
            }

            // With exactly one transition point, that point is used directly. With several, the
            // spinner's fix is used unless "All transitions" is chosen or the spinner is disabled,
            // and then no transition is set.
            procedure?.transitionPoints?.let {
                if (it.size == 1) {
                    procedureForRoute.selectedTransitionPoint = procedure!!.transitionPoints!![0]
                    procedureForRoute.preSelectedFix = procedure!!.transitionPoints!![0]

                } else if (transitionSpinner.selectedItem != "All transitions" && transitionSpinner.isEnabled) {
                    procedureForRoute.selectedTransitionPoint = transitionSpinner.selectedItem as String
                    procedureForRoute.preSelectedFix = transitionSpinner.selectedItem as String
                }
            }
            // Wraps the copy in a STAR route item and posts it as an InsertRouteItemEvent.
            EventBus.getDefault().post(RouteListItem(RouteListItem.RouteListItemType.STAR).apply { star = procedureForRoute }.let {
                InsertRouteItemEvent(it)
            })
        }

        val procedureString = procedure?.identifier?.toUpperCase()
        name.setText(procedureString)
        windowTitle.text = type?.value

        // Clears the map highlight and markers this panel added before asking for the panel to be
        // hidden.
        closeCrossButton.setOnClickListener {
            (activity as MainActivity).clearMapFromGeoJsonHighlight()
            (activity as MainActivity).clearMapFromProcedureMarkersOnly()
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }

        // Toggling the labels box redraws everything; showLegs decides whether onModelUpdated
        // places fix markers.
        showSpadesCheckbox.setOnCheckedChangeListener { _, isChecked ->
            showLegs = isChecked
            onModelUpdated()
        }

        procedure?.let {
            runwayCheckBoxes.clear()
            // Runway names sort as strings, so "RW09" comes before "RW27". Each inflated row goes
            // into the grid, and its checkbox goes into runwayCheckBoxes.
            for (runway in it.runways.sortedBy { it }) { // Keep a secondary, non-shared list for easy access in onModelUpdated()
                val checkBoxItem = inflater.inflate(R.layout.procedure_runway_item, null)
                val checkbox = checkBoxItem.findViewById<CheckBox>(R.id.runway_item_checkbox)
                checkbox.text = runway

                // A preselected runway checks its own box, and "ALL" checks every box. With no
                // preselection every box starts unchecked, so no runway legs are drawn.
                it.preSelectedRunway?.let { preRunway ->
                    checkbox.isChecked = preRunway == runway || preRunway == "ALL"
                }
                checkbox.setOnClickListener {
                    onModelUpdated()
                }
                checkbox.typeface =
                    ResourcesCompat.getFont(this.activity!!, R.font.inter_ui_bold)
                checkbox.textSize = 14f
                runwayCheckBoxes.add(checkbox)
                checkboxGroup.addView(checkBoxItem)
            }

            // With no runways, the runway section is hidden and the transition header gets a 10 dp
            // top margin in its place.
            if (runwayCheckBoxes.isEmpty()) {
                runwayHeader.visibility = View.GONE
                checkboxGroup.visibility = View.GONE
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                params.topMargin = requireActivity().dip(10)
                transitionHeader.layoutParams = params
            }

            // Rewrites empty transition identifiers to "-" in place on the procedure's own legs.
            // onModelUpdated treats "-" as the common part, and because "-" fails runwayRegex it
            // also sets hasOtherTransitionsThanRunways.
            for (leg in it.legs) {
                if (leg.transitionIdentifier == "") leg.transitionIdentifier = "-"
                hasOtherTransitionsThanRunways =
                    !runwayRegex.matches(leg.transitionIdentifier!!) || hasOtherTransitionsThanRunways
                // Only transition legs with a non-empty fix identifier add entries to the spinner.
                if (leg.isTransition!! && leg.fixIdentifier != "") transitionIdentifiers.add(
                    leg.fixIdentifier!!
                )
            }
            transitions = transitionIdentifiers.toTypedArray()
            // Fixes {FIX1} give ["FIX1"], which later disables the spinner. Fixes {FIX1, FIX2}
            // give ["All transitions", "FIX1", "FIX2"].
            if (transitions.size > 1) {
                transitions = (arrayOf("All transitions") + transitions)
            }
        }
        // With no transitions the spinner is empty, its selected position is
        // AdapterView.INVALID_POSITION (-1), and getOrNull in onModelUpdated then returns null.
        val spinnerAdapter =
            ArrayAdapter(this.activity!!, R.layout.procedure_spinner_item, transitions)
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        transitionSpinner.adapter = spinnerAdapter
        transitionSpinner.background.setColorFilter(
            transitionSpinner.resources.getColor(R.color.white),
            PorterDuff.Mode.SRC_ATOP
        )
        transitionSpinner.onItemSelectedListener = this
        // A single entry leaves nothing to choose, so the spinner is disabled and its tinted
        // background is cleared.
        if (transitions.size == 1) {
            transitionSpinner.isEnabled = false
            transitionSpinner.background.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
        // indexOf searches the full array, which includes "All transitions", so the first fix sits
        // at spinner position 1.
        if (transitionIdentifiers.size > 1) {
            procedure?.let { y ->
                y.preSelectedFix?.let { z ->
                    if (transitionIdentifiers.contains(z)) {
                        transitionSpinner.setSelection(transitions.indexOf(z))
                    }
                }
            }
        }

        // The change listener only fires when the checked state actually changes, so showLegs is
        // set and onModelUpdated is called directly to make sure the first draw happens.
        showSpadesCheckbox.isChecked = true
        showLegs = true
        onModelUpdated()

        return v
    }

    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true // don't let events behind this window
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Any spinner selection recomputes the legs, including the initial selection the Spinner
     * reports after layout.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onModelUpdated()
    }

    /**
     * Builds the drawn leg list from runway legs for checked boxes plus transition and common legs
     * chosen by the spinner. It then replaces the map highlight and, if showLegs is set, the fix
     * markers.
     */
    fun onModelUpdated() {
        val selectedTransition = transitions.getOrNull(transitionSpinner.selectedItemPosition)

        val legs = ArrayList<Leg>()

        // A checked "RW27R" box takes legs tagged "RW27R" or "RW27B".
        for (checkBox in runwayCheckBoxes) {
            if (checkBox.isChecked) {
                val backupText = directionRegex.replace(checkBox.text, "B")
                val selectedLegs = procedure?.legs?.filter {
                    it.transitionIdentifier == checkBox.text || it.transitionIdentifier == backupText
                }
                selectedLegs?.let { legs.addAll(it) }
            }
        }

        // Position 0 means either "All transitions" or the only fix. In both cases every leg whose
        // identifier is "-" or fails runwayRegex is added, giving all common and transition legs.
        if (transitionSpinner.selectedItemPosition == 0) {
            for (leg in procedure?.legs!!) {
                if (leg.transitionIdentifier == "-" || !runwayRegex.matches(leg.transitionIdentifier!!)) {
                    legs.add(leg)
                }
            }
        } else if (hasOtherTransitionsThanRunways) {
            val transitionIdentifiers = procedure!!.legs!!.filter {
                it.fixIdentifier == selectedTransition && it.isTransition!!
            }
            for (leg in transitionIdentifiers) {
                for (inner in procedure!!.legs!!) {
                    if (inner.transitionIdentifier == leg.transitionIdentifier || inner.transitionIdentifier == "-") {
                        if (!runwayRegex.matches(inner.transitionIdentifier!!)) {
                            legs.add(inner)
                        }
                    }
                }
            }
        }

        // This local value shadows the field and carries only the chosen legs, leaving the full
        // procedure unchanged for later updates.
        val procedure = createProcedureFromLegs(legs)
        (activity as MainActivity).clearMapFromProcedureMarkersOnly()
        (activity as MainActivity).clearMapFromGeoJsonHighlight()
        (activity as MainActivity).highlightProcedure(procedure, false, true, offset)
        if (showLegs) {
            showLegSpades(legs)
        }
        return
    }

    /**
     * Copies the airport, identifier, runways, presentation text and transition points from the
     * full procedure, paired with the given legs.
     */
    private fun createProcedureFromLegs(legs: List<Leg>): TerminalProcedure {
        val airport = procedure!!.airport
        val identifier = procedure!!.identifier
        val runways = procedure!!.runways
        val presentationText = procedure!!.presentationText
        val transitionPoints = procedure!!.transitionPoints

        return TerminalProcedure(identifier, airport, runways, presentationText, legs, transitionPoints)
    }

    /**
     * Places one marker for each leg that has a fix, at the coordinates parsed from the leg's
     * geometry JSON. The call first clears existing markers, so repeated updates do not stack
     * them.
     */
    private fun showLegSpades(legs: List<Leg>) {

        (activity as MainActivity).clearMapFromProcedureMarkersOnly()

        legs.forEach { leg ->
            if (leg.fixIdentifier != null && leg.fixIdentifier != "") {
                val legGeometryAdapter =
                    Moshi.Builder().build().adapter(LegGeometry::class.java)
                val legGeometry = legGeometryAdapter.fromJson(leg.geometry!!)
                val coordinates = legGeometry?.coordinates
                val fixIdentifier = leg.fixIdentifier
                // The second character of the path-and-termination code decides: "TF", "CF" and
                // "DF" give true, while "IF" and "CA" give false. The substring call needs a code
                // at least two characters long.
                val visibleAtStart = leg.pathAndTermination!!.substring(1, 2) == "F" && leg.pathAndTermination != "IF"
                coordinates?.let {
                    (activity as MainActivity).addLegMarker(
                        fixIdentifier,
                        it,
                        "leg-tooltip",
                        visibleAtStart
                    )
                }
            }
        }

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Without a mask layer, the ripple is clipped to the content drawable's shape.
     */
    fun getBackgroundDrawable(pressedColor: Int, backgroundDrawable: Drawable): RippleDrawable {
        return RippleDrawable(getPressedState(pressedColor), backgroundDrawable, null)
    }

    /**
     * A single empty state set matches every view state, so pressedColor applies in all states.
     */
    fun getPressedState(pressedColor: Int): ColorStateList {
        return ColorStateList(
            arrayOf(intArrayOf()),
            intArrayOf(
                pressedColor
            )
        )
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Stores the procedure as JSON under PROCEDURE_KEY. Its legs already carry the "-" rewrite
     * from onCreateView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(
            PROCEDURE_KEY, Moshi.Builder()
                .build()
                .adapter(TerminalProcedure::class.java)
                .toJson(procedure)
        )
        super.onSaveInstanceState(outState)
    }
}
