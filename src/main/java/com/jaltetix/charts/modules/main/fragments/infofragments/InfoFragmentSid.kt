/*
 * Shows a departure procedure as a map panel. Runway checkboxes and a transition spinner are built
 * from the procedure's legs. Each change to a checkbox, the spinner or the labels checkbox runs
 * onModelUpdated, which filters the legs into a new TerminalProcedure that MainActivity highlights
 * on the map, adding fix markers when labels are on. The procedure, type, linkedChart and offset
 * properties are assigned from outside before the view is created, and only procedure is carried
 * through the saved-state bundle as Moshi JSON. The route button posts a copy of the procedure
 * with the chosen transition, and the linked-chart row opens that chart as a map overlay or in a
 * window.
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
import org.jetbrains.anko.info

import se.melsarex.charts.AirportBrowser.Events.ShowAirportChartEvent

class InfoFragmentSid: Fragment(), AnkoLogger, AdapterView.OnItemSelectedListener, ProcedureInfoFragment
{
    companion object {
        private val TAG = InfoFragmentSid::class.java.getName()

        /**
         * The arguments bundle stays empty, so the caller must assign procedure (and usually type,
         * linkedChart and offset) through the properties after creating the fragment.
         */
        fun newInstance(): InfoFragmentSid {

            val fragment = InfoFragmentSid()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        /**
         * Key under which onSaveInstanceState stores the procedure JSON and onCreate reads it
         * back.
         */
        private var PROCEDURE_KEY = "procedure_key"
    }

    private lateinit var windowTitle: TextView
    private lateinit var name: MaterialEditText
    private lateinit var transitionSpinner: Spinner
    private lateinit var checkboxGroup: GridLayout
    private lateinit var closeCrossButton: TextView
    private lateinit var showSpadesCheckbox: CheckBox
    private lateinit var linkedChartContainer: RelativeLayout
    private lateinit var linkedChartTextView: TextView
    private lateinit var linkedChartOverlayButton: RelativeLayout
    private lateinit var linkedChartWindowedButton: RelativeLayout
    private lateinit var linkedChartHeaderTextView: TextView
    private lateinit var linkedChartColorBar: View
    private lateinit var runwayHeader: TextView
    // Becomes true once any leg's transition identifier fails runwayRegex. Because empty
    // identifiers are rewritten to "-", any common-route leg also sets it. In onModelUpdated it
    // decides whether a spinner position above 0 adds en-route legs.
    private var hasOtherTransitionsThanRunways = false

    public override var type: TerminalProcedureType? = null
    public override var procedure: TerminalProcedure? = null
    public override var linkedChart: Chart? = null
    public override var offset: Int = 0

    private lateinit var setInRouteButton: Button

    // Filled in sorted runway order in onCreateView and read by onModelUpdated to pick runway
    // legs.
    private val runwayCheckBoxes = mutableListOf<CheckBox>()
    // Holds the fix identifiers of transition legs; mutableSetOf keeps insertion order and drops
    // duplicates, and the spinner entries follow that order.
    private val transitionIdentifiers = mutableSetOf<String>()
    // Spinner entries. onModelUpdated indexes this array by selectedItemPosition, so it must stay
    // in step with the adapter.
    private var transitions = arrayOf<String>()
    private var showLegs = false
    // The whole identifier must match: "RW" followed by one or two digits and an optional L, R, C,
    // T or B. "RW09L" and "RW9" match, while "-" and "RW09LX" do not.
    private val runwayRegex = "^RW{1}\\d{1,2}[LRCTB]{0,1}".toRegex()
    // A single trailing L, R, C or T, replaced with "B" so that checking "RW09L" also picks up
    // legs tagged "RW09B".
    private val directionRegex = "[LRCT]{1}$".toRegex()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the procedure is rebuilt from the JSON written by onSaveInstanceState; if
        // the key is missing, the !! throws.
        if(savedInstanceState != null) {
            @Suppress("JoinDeclarationAndAssignment")
            val jsonString: String
            val moshi = Moshi.Builder().build()
            val adapter = moshi.adapter(TerminalProcedure::class.java)
            jsonString = savedInstanceState.getString(PROCEDURE_KEY)!!
            procedure = adapter.fromJson(jsonString)
        }


        // The retained instance keeps type, linkedChart and offset across configuration changes,
        // since they are never written to the bundle.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val view =  inflater.inflate(R.layout.info_fragment_procedure, container, false)
        windowTitle = view.findViewById(R.id.window_title)
        // Without a procedure the panel asks to be hidden and returns early, leaving the other
        // lateinit views unset, so onModelUpdated must not run on this view.
        if(procedure == null) {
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
        linkedChartOverlayButton = view.findViewById(R.id.procedure_fragment_linked_chart_overlay_button)
        linkedChartWindowedButton = view.findViewById(R.id.procedure_fragment_linked_chart_windowed_button)
        linkedChartHeaderTextView = view.findViewById(R.id.procedure_linked_chart_header_textview)
        linkedChartColorBar = view.findViewById(R.id.linked_chart_line_graphic)
        setInRouteButton = view.findViewById(R.id.procedure_set_in_route_button)
        runwayHeader = view.findViewById(R.id.procedure_fragment_runways_header)

        // The local copy lets the click lambdas use a non-null chart.
        val chart = linkedChart
        if (chart != null)
        {
            linkedChartTextView.text = "${chart.indexNumber} ${chart.procedureIdentifier}"
            val sourceDrawable = ContextCompat.getDrawable(activity!!, R.drawable.overlay_button)
            val secondDrawable = ContextCompat.getDrawable(activity!!, R.drawable.button_show_charts)
            linkedChartOverlayButton.background = getBackgroundDrawable(Color.WHITE, sourceDrawable!!)
            linkedChartWindowedButton.background = getBackgroundDrawable(Color.WHITE, secondDrawable!!)
            linkedChartColorBar.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.departure_color))
            setInRouteButton.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.departure_color))
            // Overlay display is offered only for georeferenced charts; otherwise the button is
            // dimmed to 0.3 alpha and gets no listener.
            if(chart.hasGeoRef)
            {
                linkedChartOverlayButton.setOnClickListener {
                    (activity as MainActivity).showOverlayChartOnMap(chart)
                }
                linkedChartTextView.setOnClickListener {
                    (activity as MainActivity).showOverlayChartOnMap(chart)
                }
            }
            else
            {
                linkedChartOverlayButton.alpha = 0.3f
            }

            linkedChartWindowedButton.setOnClickListener {
                EventBus.getDefault().post(ShowAirportChartEvent(chart, false))
            }

        }
        else
        {
            linkedChartContainer.visibility = View.GONE
            linkedChartHeaderTextView.visibility = View.GONE
        }


        setInRouteButton.setOnClickListener {
            // The copy passes null for the three trailing constructor values, and the selection is
            // then filled in. A single transition point is chosen automatically. Otherwise the
            // spinner item is used only if it is not "All transitions" and the spinner is enabled;
            // in every other case both fields stay null.
            val processedTerminalProcedure = TerminalProcedure(
                          procedure?.identifier!!,
                          procedure?.airport!!,
                          procedure?.runways!!,
                          procedure?.presentationText!!,
                          procedure?.legs!!,
                          procedure?.transitionPoints!!,null,null,null)
            if(procedure?.transitionPoints?.size == 1)
            {
                processedTerminalProcedure.selectedTransitionPoint = procedure!!.transitionPoints[0]
                processedTerminalProcedure.preSelectedFix = procedure!!.transitionPoints[0]
            }
            else if(transitionSpinner.selectedItem != "All transitions" && transitionSpinner.isEnabled)
            {
                processedTerminalProcedure.selectedTransitionPoint = transitionSpinner.selectedItem as String
                processedTerminalProcedure.preSelectedFix = transitionSpinner.selectedItem as String
            }
            // The copy goes out as a SID route item.
            EventBus.getDefault().post(InsertRouteItemEvent(RouteListItem(RouteListItem.RouteListItemType.SID).apply {
                sid = processedTerminalProcedure
            }))
        }


        name.setText(procedure?.identifier?.toUpperCase())
        windowTitle.text = type?.value

        closeCrossButton.setOnClickListener {
            (activity as MainActivity).clearMapFromGeoJsonHighlight()
            (activity as MainActivity).clearMapFromProcedureMarkersOnly()
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }

        // Turning labels off still runs the filter: onModelUpdated clears the markers and skips
        // showLegSpades.
        showSpadesCheckbox.setOnCheckedChangeListener { _, isChecked ->
            showLegs = isChecked
            onModelUpdated()
        }

        procedure?.run {
            runwayCheckBoxes.clear()
            // One checkbox per runway. Each is pre-checked when preSelectedRunway equals that
            // runway or is "ALL"; a null preSelectedRunway leaves every box unchecked.
            for (runway in runways.sorted()) {
                val newCheckboxView = inflater.inflate(R.layout.procedure_runway_item, null)
                val checkbox = newCheckboxView.findViewById<CheckBox>(R.id.runway_item_checkbox)
                checkbox.text = runway
                procedure?.preSelectedRunway?.let {
                    checkbox.isChecked = (it == runway || it == "ALL")
                }
                checkbox.setOnClickListener {
                    onModelUpdated()
                }
                checkbox.typeface = ResourcesCompat.getFont(activity!!, R.font.inter_ui_bold)
                checkbox.textSize = 14F
                runwayCheckBoxes.add(checkbox)
                checkboxGroup.addView(newCheckboxView)
            }
            for(leg in procedure!!.legs)
            {
                // The legs are changed in place: empty transition identifiers become "-", which
                // onModelUpdated treats as the common route.
                if(leg.transitionIdentifier == "")
                {
                    leg.transitionIdentifier = "-"
                }
                hasOtherTransitionsThanRunways = !runwayRegex.matches(leg.transitionIdentifier!!) || hasOtherTransitionsThanRunways
                // Only legs flagged as transitions that have a non-empty fix become spinner
                // entries.
                if(leg.isTransition!! && leg.fixIdentifier != "")
                {
                    transitionIdentifiers.add(leg.fixIdentifier!!)
                }
            }
            transitions = transitionIdentifiers.toTypedArray()
            // With no fixes the list holds only "No transitions". With one fix it holds that fix
            // alone. With more, "All transitions" is put at index 0, e.g. fixes A and B give ["All
            // transitions", "A", "B"].
            if (transitions.isEmpty()) {
                transitions = arrayOf("No transitions")
            }
            if(transitions.size > 1) {
                transitions = arrayOf("All transitions") + transitions
            }
        }

        val transitionSpinnerAdapter = ArrayAdapter(activity!!, R.layout.procedure_spinner_item, transitions)
        transitionSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        transitionSpinner.adapter = transitionSpinnerAdapter
        transitionSpinner.background.setColorFilter(ContextCompat.getColor(activity!!, R.color.white), PorterDuff.Mode.SRC_ATOP)
        transitionSpinner.onItemSelectedListener = this

        // A single entry leaves nothing to choose, so the spinner is disabled and its tint
        // cleared; the route button then ignores the spinner.
        if(transitions.size == 1)
        {
            transitionSpinner.isEnabled = false
            transitionSpinner.background.setColorFilter(0, PorterDuff.Mode.CLEAR)
        }

        // A preselected fix is applied only when the list has the "All transitions" header, so its
        // index in transitions already counts that first slot.
        if (transitionIdentifiers.size > 1)
        {
            procedure?.preSelectedFix?.let {
                if (transitionIdentifiers.contains(it))
                    transitionSpinner.setSelection(transitions.indexOf(it).also { _ -> transitions.indexOf(it) })
            }
        }

        // Labels start on, and this call draws the first highlight for the pre-checked runways.
        showSpadesCheckbox.isChecked = true
        showLegs = true
        onModelUpdated()
        return view
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        onModelUpdated()
    }

    // Rebuilds the shown legs from the current UI state and redraws the map. Legs for each checked
    // runway come first, then legs chosen through the spinner position; legs matched by both rules
    // are added twice.
    fun onModelUpdated() {
        val selectedTransition = transitions[transitionSpinner.selectedItemPosition]

        val filteredLegs = mutableListOf<Leg>()
        for(checkBox in runwayCheckBoxes)
        {
            if(checkBox.isChecked) {

                val alternateRunwayName = checkBox.text.replace(directionRegex,"B")
                // For a checked "RW27R", legs tagged "RW27R" or "RW27B" are taken.
                filteredLegs.addAll(procedure?.legs?.filter {leg ->
                    leg.transitionIdentifier == checkBox.text || leg.transitionIdentifier == alternateRunwayName
                }?: listOf())
            }
        }

        val selectedTransitionPosition = transitionSpinner.selectedItemPosition
        // Position 0 is "All transitions" or the only entry, so every leg that is "-" or not
        // runway-tagged is added, meaning the common route plus all en-route transitions.
        if(selectedTransitionPosition == 0)
        {
            filteredLegs.addAll(procedure?.legs!!.filter { leg -> leg.transitionIdentifier == "-" || !runwayRegex.matches(leg.transitionIdentifier!!) })
        }
        else if(hasOtherTransitionsThanRunways)
        {
            // For each transition leg at the chosen fix, the legs sharing its transition
            // identifier plus the "-" legs are added, with runway-tagged legs left out.
            val matchingTransitions = procedure?.legs!!.filter { leg-> leg.fixIdentifier == selectedTransition && leg.isTransition!!}
            for(leg in matchingTransitions)
            {
                val nextLegs = procedure?.legs!!.filter { leg2 ->
                    (leg2.transitionIdentifier == leg.transitionIdentifier || leg2.transitionIdentifier == "-") && !runwayRegex.matches(leg2.transitionIdentifier!!)
                }
                info("we have these legs with '-' ${nextLegs.filter { it.transitionIdentifier == "-" }}")
                filteredLegs.addAll(nextLegs)
            }
        }

        // Old markers and highlight are cleared first, so each update replaces the drawing and
        // does not stack a new one on top.
        val updatedProcedure = createProcedureFromLegs(filteredLegs)
        (activity as MainActivity).clearMapFromProcedureMarkersOnly()
        (activity as MainActivity).clearMapFromGeoJsonHighlight()
        (activity as MainActivity).highlightProcedure(updatedProcedure,false,true,offset)
        if(showLegs) {
            showLegSpades(filteredLegs)
        }

    }

    // Builds a procedure with the same identifier, airport, runways, text and transition points,
    // but only the filtered legs.
    private fun createProcedureFromLegs(filteredLegs: List<Leg>): TerminalProcedure
    {
        return TerminalProcedure(
            procedure!!.identifier,
            procedure!!.airport,
            procedure!!.runways,
            procedure!!.presentationText,
            filteredLegs,
            procedure!!.transitionPoints
        )
    }

    // Adds a marker for each leg that has a fix. The leg's geometry string is parsed as
    // LegGeometry JSON, and legs without coordinates get no marker.
    private fun showLegSpades(filteredLegs: List<Leg>) {
        (activity as MainActivity).clearMapFromProcedureMarkersOnly()
        for(leg in filteredLegs) {
            if (leg.fixIdentifier != null && leg.fixIdentifier != "") {
                val moshi = Moshi.Builder().build()
                val adapter = moshi.adapter(LegGeometry::class.java)
                val parsedGeometry = adapter.fromJson(leg.geometry!!)
                val coordinates: List<List<Double>>? = parsedGeometry?.coordinates
                val fixIdentifier = leg.fixIdentifier
                // A leg is a flyover when the second character of its path-and-termination code is
                // "F", except for "IF". For example "TF" and "DF" qualify, "CA" does not. Codes
                // shorter than two characters throw here.
                val isFlyoverWaypoint = leg.pathAndTermination!!.substring(1, 2) == "F" && leg.pathAndTermination != "IF"
                if (coordinates != null) {
                    (activity as MainActivity).addLegMarker(fixIdentifier, coordinates, "leg-tooltip",isFlyoverWaypoint)
                }
            }
        }
    }

    // The ripple uses the given color over the supplied drawable, and with no mask it is bounded
    // by that drawable.
    fun getBackgroundDrawable(pressedColor: Int, backgroundDrawable: Drawable): RippleDrawable {
        return RippleDrawable(getPressedState(pressedColor), backgroundDrawable, null)
    }

    fun getPressedState(pressedColor: Int): ColorStateList {
        // A single empty state set matches every state, so the pressed color applies in all
        // states.
        return ColorStateList(arrayOf(IntArray(0)), intArrayOf(pressedColor))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    // The procedure is written as JSON so onCreate can restore it after the process is recreated.
    override fun onSaveInstanceState(outState: Bundle) {
        @Suppress("JoinDeclarationAndAssignment")
        val moshi = Moshi.Builder().build()
        val adapter = moshi.adapter(TerminalProcedure::class.java)
        val json = adapter.toJson(procedure)
        outState.putString(PROCEDURE_KEY,json)
        super.onSaveInstanceState(outState)
    }

    // Reports every touch it receives as handled.
    protected fun onTouchEvent(me: MotionEvent): Boolean
    {
        return true
    }
}
