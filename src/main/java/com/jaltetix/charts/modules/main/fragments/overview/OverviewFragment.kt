/*
 * Shows a runway picker for one airport's SID, STAR or approach procedures and has the map redraw
 * only the procedures, and legs, that serve the picked runway. The caller sets airport, type and
 * procedures before the view is built. onCreateView then fills runways from the airport, picks a
 * starting runway (moving the spinner to the loaded flight's runway when it is listed) and asks
 * MainActivity to draw the filtered list. Each later spinner choice goes through onItemSelected,
 * which stores it in RuntimeModel.overviewSelectedRunway and redraws. Closing is signalled by
 * posting OverviewClosedEvent on the default EventBus.
 */
package com.jaltetix.charts.modules.main.fragments.overview

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.jaltetix.charts.R
import com.jaltetix.charts.events.map.OverviewClosedEvent
import com.jaltetix.charts.events.map.OverviewType
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Leg
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.RuntimeModel

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger

class OverviewFragment : Fragment(), AnkoLogger, AdapterView.OnItemSelectedListener {

    companion object {
        private val TAG = OverviewFragment::class.java.name

        /**
         * The arguments bundle stays empty; all input comes through the public fields below, not
         * through arguments.
         */
        fun newInstance() =
                OverviewFragment().apply {
                    arguments = Bundle()
                }
    }

    lateinit var windowTitle: TextView
    lateinit var closeButton: RelativeLayout
    lateinit var runwaySpinner: Spinner

    /**
     * Must be non-null whenever type is set, because every typed branch dereferences it with !!.
     */
    var airport: Airport? = null
    var type: OverviewType? = null
    var runways: Array<String>? = null
    /**
     * The full, unfiltered list for the airport; the filter methods build new procedures and never
     * change the ones in this list.
     */
    var procedures: MutableList<TerminalProcedure>? = null

    /**
     * Matches one trailing L, R, C or T, so "RW27L" becomes "RW27B" in
     * filterProcedureLegsByRunway.
     */
    private val directionRegex = Regex("""[LRCT]{1}$""")
    /**
     * Used with matches(), so the whole identifier must fit: "RW", one or two digits, then at most
     * one of L, R, C, T or B; "RW9" and "RW27L" match, "RW27LX" does not.
     */
    private val runwayRegex = Regex("""^RW{1}\d{1,2}[LRCTB]{0,1}""")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance and its fields across configuration changes, so airport, type and
        // procedures set by the caller are still present when onCreateView runs again.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.overview_fragment, container, false)
        windowTitle = view.findViewById(R.id.overview_fragment_window_title)
        closeButton = view.findViewById(R.id.overview_fragment_close_button)
        runwaySpinner = view.findViewById(R.id.overview_fragment_runway_spinner)

        // The three typed branches differ only in the title suffix; each copies the airport's
        // runway list into the array that feeds the spinner. A null type leaves runways with
        // whatever value it already held.
        when (this.type) {
            OverviewType.SID -> {
                this@OverviewFragment.windowTitle.text =
                        airport!!.identifier.toString() + " SID Overview"
                // Convert to string array
                val rw = airport!!.runways?.toTypedArray()!!
                runways = rw
            }
            OverviewType.STAR -> {
                this@OverviewFragment.windowTitle.text =
                        airport!!.identifier.toString() + " STAR Overview"
                // Convert to string array
                val rw = airport!!.runways?.toTypedArray()!!
                runways = rw
            }
            OverviewType.APPROACH -> {
                this@OverviewFragment.windowTitle.text =
                        airport!!.identifier.toString() + " APP Overview"
                // Convert to string array
                val rw = airport!!.runways?.toTypedArray()!!
                runways = rw
            }
            null -> {}
        }

        closeButton.setOnClickListener { EventBus.getDefault().post(OverviewClosedEvent()) }

        // The typed branches end in !! on the airport's runway list, so they never leave runways
        // null; the else path is reached only when type is null and runways was never set.
        if (runways != null) {
            val adapter =
                    ArrayAdapter(activity!!, R.layout.spinner_item, runways!!)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            runwaySpinner.adapter = adapter
            // Tints the spinner background white, with SRC_ATOP painting the colour over the
            // existing drawable.
            runwaySpinner.background.setColorFilter(
                    resources.getColor(R.color.white),
                    PorterDuff.Mode.SRC_ATOP
            )
            // Registered after the adapter so that every later choice redraws the map through
            // onItemSelected.
            runwaySpinner.onItemSelectedListener = this

            // With an empty runway array the spinner is empty and nothing is drawn on the map.
            if (runways?.isNotEmpty() !!) {
                // Defaults to the first runway; the SID and STAR branches may replace it with the
                // current flight's runway.
                RuntimeModel.overviewSelectedRunway = runways!![0]

                var selectedRunway = runways!![0]
                if (this.type != null) {
                    when (this.type) {
                        OverviewType.SID -> {
                            // For SIDs the flight's own selectedRunway is used. It is applied only
                            // when that runway is in this airport's list, so indexOf cannot return
                            // -1 here.
                            if (CurrentFlight.loaded) {
                                val currentFlightSelectedRunway = CurrentFlight.selectedRunway
                                // Now check if we are coming to the overview from a SID selection
                                if (currentFlightSelectedRunway != null && runways?.contains(currentFlightSelectedRunway) !!) {
                                    RuntimeModel.overviewSelectedRunway = currentFlightSelectedRunway
                                    // Then previous selected runway for take off should be the one set as the overview selected runway
                                    runwaySpinner.setSelection(
                                            runways ?.indexOf(currentFlightSelectedRunway) !!
                                    )
                                    // Keeps the SID filter below in step with the runway the
                                    // spinner now shows.
                                    selectedRunway = currentFlightSelectedRunway !!
                                }
                            }

                            val sids =
                                    filterSidsByRunway(
                                            this.procedures !!,
                                            selectedRunway
                                    )
                            (activity as MainActivity).showSidsOnMap(sids, airport !!)

                        }
                        OverviewType.STAR -> {
                            if (CurrentFlight.loaded) {
                                // For STARs the destination's selected runway is used instead of
                                // the departure one.
                                val currentFlightSelectedRunway = CurrentFlight.destination?.selectedRunway
                                // Now check if a runway is already selected at the destination of the current flight
                                if (currentFlightSelectedRunway != null && runways?.contains(currentFlightSelectedRunway) !!) {
                                    RuntimeModel.overviewSelectedRunway = currentFlightSelectedRunway
                                    // Then that landing runway should be the one set as the overview selected runway
                                    runwaySpinner.setSelection(runways?.indexOf(currentFlightSelectedRunway) !!)
                                    selectedRunway = currentFlightSelectedRunway !!
                                }
                            }

                            val stars =
                                    filterStarsByRunway(
                                            this.procedures !!,
                                            selectedRunway
                                    )

                            (activity as MainActivity).showStarsOnMap(stars, airport !!)

                        }
                        OverviewType.APPROACH -> {

                            // The approaches are drawn for selectedRunway, which is still the
                            // first runway here. The flight check that follows only moves the
                            // spinner and RuntimeModel.overviewSelectedRunway.
                            val apps =
                                    filterApproachesByRunway(this.procedures !!, selectedRunway)

                            (activity as MainActivity).showApproachesOnMap(apps, airport !!)

                            if (CurrentFlight.loaded) {
                                val currentFlightSelectedRunway = CurrentFlight.destination?.selectedRunway

                                // Now check if a runway is already selected at the destination of the current flight
                                if (currentFlightSelectedRunway != null && runways?.contains(currentFlightSelectedRunway) !!) {
                                    RuntimeModel.overviewSelectedRunway = currentFlightSelectedRunway
                                    // Then that landing runway should be the one set as the overview selected runway
                                    runwaySpinner.setSelection(runways?.indexOf(currentFlightSelectedRunway) !!)
                                }
                            }
                        }
                        null -> {}
                    }
                }
            }
        } else { // If we can't find any runways just close the overview
            EventBus.getDefault().post(OverviewClosedEvent())
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes the same array the adapter was built from, so it always maps back to
        // the runway shown.
        val selectedRunway = runways!![position]
        RuntimeModel.overviewSelectedRunway = runways!![position]
        // Redraws through MainActivity; the cast throws if the host activity is any other class.
        when (this.type) {
            OverviewType.SID -> {
                val sids =
                        filterSidsByRunway(
                                this.procedures!!,
                                selectedRunway
                        )
                (activity as MainActivity).showSidsOnMap(sids, airport !!)

            }
            OverviewType.STAR -> {
                val stars =
                        filterStarsByRunway(
                                this.procedures !!,
                                selectedRunway
                        )

                (activity as MainActivity).showStarsOnMap(stars, airport !!)
            }
            OverviewType.APPROACH -> {
                val apps =
                        filterApproachesByRunway(this.procedures !!, selectedRunway)

                (activity as MainActivity).showApproachesOnMap(apps, airport !!)
            }
            else -> {}
        }
    }

    /**
     * Keeps only SIDs listing the runway and prunes their legs. A SID stays in the result even if
     * pruning leaves it with no legs.
     */
    fun filterSidsByRunway(sids: MutableList<TerminalProcedure>, runway: String): MutableList<TerminalProcedure> {
        return sids.filter { it.runways.contains(runway) }
                .map { filterProcedureLegsByRunway(it, runway) }
                .toMutableList()
    }

    /**
     * Unlike SIDs, STARs left with no legs after pruning are dropped.
     */
    fun filterStarsByRunway(stars: MutableList<TerminalProcedure>, runway: String): MutableList<TerminalProcedure> {
        val starsWithRunway = stars.filter { it.runways.contains(runway) }
                .map { filterProcedureLegsByRunway(it, runway) }
                .filter { it.legs.isNotEmpty() }

        // STARs with no runway list are added unpruned, so for runway "RW27L" the result holds
        // STARs listing "RW27L" plus every runway-free STAR that has legs. STARs listing only
        // other runways are left out.
        val starsWithoutRunway = stars.filter { it.runways.isEmpty() }
                .filter { it.legs.isNotEmpty() }

        return (starsWithRunway + starsWithoutRunway).toMutableList()
    }

    /**
     * Same rule as for SIDs: approaches not listing the runway are dropped, and the rest keep only
     * matching legs.
     */
    fun filterApproachesByRunway(approaches: MutableList<TerminalProcedure>, runway: String): MutableList<TerminalProcedure> {
        return approaches.filter { it.runways.contains(runway) }
                .map { filterProcedureLegsByRunway(it, runway) }
                .toMutableList()
    }

    // Keeps legs of the given runway and legs not tied to any runway; legs of other runways are dropped
    private fun filterProcedureLegsByRunway(procedure: TerminalProcedure, runway: String): TerminalProcedure {
        // A leg survives if its transition equals the runway, equals its centreline form, is
        // empty, or is not runway-shaped at all. For "RW27L" that keeps "RW27L", "RW27B", "" and
        // "ABC", and drops "RW09R".
        val runwayCentreline = runway.replace(directionRegex, "B")
        var filteredLegs = procedure.legs.filter { leg ->
            (leg.transitionIdentifier == runway
                    || leg.transitionIdentifier == runwayCentreline
                    || leg.transitionIdentifier == ""
                    || !runwayRegex.matches(leg.transitionIdentifier !!))
        }
        return createProcedureFromLegs(procedure, filteredLegs)
    }

    /**
     * Builds a new procedure with every field copied from the source except legs, so the original
     * in procedures keeps its full leg list.
     */
    private fun createProcedureFromLegs(procedure: TerminalProcedure, legs: List<Leg>): TerminalProcedure {
        return TerminalProcedure(
                identifier = procedure.identifier,
                airport = procedure.airport,
                runways = procedure.runways,
                presentationText = procedure.presentationText,
                legs = legs,
                transitionPoints = procedure.transitionPoints
        )
    }

    /**
     * Nothing to do when the selection is cleared; the map keeps its last drawing.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>?) {}

    /**
     * Returns true for every event it is given.
     */
    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }
}
