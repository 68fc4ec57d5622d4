/*
 * Shows geographic search results in a small floating dialog, grouped under category headers. The
 * caller sets superResponse, and optionally x and y, before the dialog's view is created.
 * onCreateView then builds the list and adapter and passes superResponse through handleResponse,
 * which flattens it into header and item rows for SuperSearchAdapter. onStart sizes the dialog
 * window and places it relative to x and y. Row clicks reach GeoSearchItemClickListener, which
 * posts a matching event on the default EventBus. The close button clears the search circle on the
 * host MainActivity and dismisses the dialog.
 */
package com.jaltetix.charts.modules.main.fragments.supersearch

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltetix.charts.R
import com.jaltetix.charts.events.AirwayInteractionEvent
import com.jaltetix.charts.events.FixInteractionEvent
import com.jaltetix.charts.events.FmsAirportInteractionEvent
import com.jaltetix.charts.events.map.AirwaySegmentInteractionEvent
import com.jaltetix.charts.events.map.ControlledAirspaceInteractionEvent
import com.jaltetix.charts.events.map.FirInteractionEvent
import com.jaltetix.charts.events.map.HoldingPatternInteractionEvent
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
import com.jaltetix.charts.network.responses.SuperSearchResponse

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

import se.melsarex.charts.Events.RestrictiveAirspaceInteractionEvent

class GeoSearchFragment : DialogFragment(), AnkoLogger {

    /**
     * These three are assigned only in onCreateView, so touching them earlier, including through
     * handleResponse, throws UninitializedPropertyAccessException.
     */
    private lateinit var closeButton: TextView
    private lateinit var resultListView: RecyclerView
    private lateinit var superSearchAdapter: SuperSearchAdapter

    /**
     * x and y are added as raw pixel values to the window offset in onStart, so they only take
     * effect if they are set before the dialog starts.
     */
    var x = 0
    var y = 0

    /**
     * Starts with nine empty lists, so a dialog shown without a response renders an empty list.
     * Only onCreateView reads this field; assigning it after the view exists changes nothing on
     * screen.
     */
    var superResponse = SuperSearchResponse(
        airports = ArrayList(),
        airways = ArrayList(),
        holdingPatterns = ArrayList(),
        flightInformationRegions = ArrayList(),
        controlledAirspaces = ArrayList(),
        restrictiveAirspaces = ArrayList(),
        vhfNavaids = ArrayList(),
        ndbNavaids = ArrayList(),
        waypoints = ArrayList()
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The window is set up here rather than in onCreateView because the dialog's window is laid
     * out once the fragment starts, and the settings are applied again on every start.
     */
    override fun onStart() {
        super.onStart()

        dialog?.let {
            // dip converts dp to pixels by screen density; at density 2.0 the window becomes 640
            // by 500 px.
            it.window?.setLayout(requireActivity().dip(320), requireActivity().dip(250))
            val params: WindowManager.LayoutParams? = it.window?.attributes
            // FLAG_DIM_BEHIND is set, but with dimAmount 0 the content behind the dialog is not
            // visibly darkened.
            params?.dimAmount = 0f
            params?.let { p -> p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND }

            // TOP or LEFT gravity makes params.x and params.y offsets from the screen's top-left
            // corner instead of from its centre.
            it.window?.setGravity(Gravity.TOP or Gravity.LEFT)

            // Only the 200 dp is density-converted while x is added as is. For example, x = 100 at
            // density 2.0 gives 100 + 400 = 500 px from the left edge.
            params?.x = x + requireActivity().dip(200)
            params?.y = y + requireActivity().dip(200)
            // The edited params take effect only once they are written back to the window.
            it.window?.attributes = params
        }

    }

    /**
     * Builds the view, wires the close button and list, then fills the list from superResponse.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var v =  inflater.inflate(R.layout.geosearch_fragment, container, false)
        closeButton = v.findViewById(R.id.geo_search_fragment_closebutton)
        // The cast assumes the host activity is MainActivity; any other host throws
        // ClassCastException when the close button is clicked.
        closeButton.setOnClickListener {
            (activity as MainActivity).clearMapFromSearchCircleOnly()
            dismiss()
        }

        resultListView = v.findViewById(R.id.geo_search_fragment_list)
        resultListView.layoutManager = LinearLayoutManager(v.context)
        // The adapter starts with an empty list and receives rows only through handleResponse.
        superSearchAdapter = SuperSearchAdapter(v.context, ArrayList(), GeoSearchItemClickListener())
        resultListView.adapter = superSearchAdapter

        // This call must come after the adapter is created, because handleResponse writes straight
        // into superSearchAdapter.
        handleResponse(superResponse)

        return v
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onDetach() {
        super.onDetach()

    }

    /**
     * Builds one flat list in a fixed order: airports, waypoints, NDB, VHF, airways, holding
     * patterns, controlled airspaces, restrictive airspaces, then FIRs/UIRs. A null or empty
     * category adds no header and no rows. For example, 2 airports and 1 airway give 5 rows:
     * Airports header, the 2 airports, Airways header, the airway.
     */
    fun handleResponse(response: SuperSearchResponse) {
        val list: ArrayList<SuperSearchListItem> = ArrayList()
        response.airports?.let {
            if(!it.isEmpty()) {
                list.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                    this.header = "Airports"
                })
                it.forEach { airport ->
                    list.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.AIRPORT).apply {
                        this.airport = airport
                    })
                }
            }
        }

        response.waypoints?.let {
            if(!it.isEmpty()) {
                list.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                    this.header = "Waypoints"
                })
                it.forEach { waypoint ->
                    list.add(
                        SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.WAYPOINT).apply {
                            this.waypoint = waypoint
                        })
                }
            }
        }

        response.ndbNavaids?.let {
            if(!it.isEmpty()) {
                list.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                    this.header = "NDB Navaids"
                })
                it.forEach { ndbNavaid ->
                    list.add(
                        SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.NDB).apply {
                            this.ndbNavaid = ndbNavaid
                        })
                }
            }
        }

        response.vhfNavaids?.let {
            if(!it.isEmpty()) {
                list.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                    this.header = "VHF Navaids"
                })
                it.forEach { vhfNavaid ->
                    list.add(
                        SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.VHF).apply {
                            this.vhfNavaid = vhfNavaid
                        })
                }
            }
        }

        response.airways?.let {
            if(!it.isEmpty()) {
                list.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                    this.header = "Airways"
                })
                it.forEach { airway ->
                    list.add(
                        SuperSearchListItem(
                            SuperSearchListItem.SuperSearchItemType.AIRWAY
                        ).apply {
                            this.airway = airway
                        })
                }
            }
        }

        response.holdingPatterns?.let {
            if(!it.isEmpty()) {
                list.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                    this.header = "Holding Patterns"
                })
                it.forEach { holdingPattern ->
                    list.add(
                        SuperSearchListItem(
                            SuperSearchListItem.SuperSearchItemType.HOLDINGPATTERN
                        ).apply {
                            this.holdingPattern = holdingPattern
                        })
                }
            }
        }

        response.controlledAirspaces?.let {
            if(!it.isEmpty()) {
                list.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                    this.header = "Controlled Airspaces"
                })
                it.forEach { controlledAirspace ->
                    list.add(
                        SuperSearchListItem(
                            SuperSearchListItem.SuperSearchItemType.CONTROLLED_AIRSPACE
                        ).apply {
                            this.controlledAirspace = controlledAirspace
                        })
                }
            }
        }

        response.restrictiveAirspaces?.let {
            if(!it.isEmpty()) {
                list.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                    this.header = "Restrictive Airspaces"
                })
                it.forEach { restrictiveAirspace ->
                    list.add(
                        SuperSearchListItem(
                            SuperSearchListItem.SuperSearchItemType.RESTRICTIVE_AIRSPACE
                        ).apply {
                            this.restrictiveAirspace = restrictiveAirspace
                        })
                }
            }
        }

        response.flightInformationRegions?.let {
            if(!it.isEmpty()) {
                list.add(SuperSearchListItem(SuperSearchListItem.SuperSearchItemType.HEADER).apply {
                    this.header = "FIRs / UIRs"
                })
                it.forEach { firUir ->
                    list.add(
                        SuperSearchListItem(
                            SuperSearchListItem.SuperSearchItemType.FLIGHT_INFORMATION_REGION
                        ).apply {
                            this.flightInformationRegion = firUir
                        })
                }
            }
        }


        // Replaces the adapter's contents. Calling handleResponse again after the view exists
        // refreshes the list in place.
        superSearchAdapter.setSearchResult(list)
    }

    /**
     * Each callback posts exactly one event to the default EventBus and returns. It holds no
     * reference to the fragment, so clicking a row leaves the dialog open. Only subscribers
     * registered on that bus receive the events.
     */
    class GeoSearchItemClickListener: SuperSearchAdapter.SuperSearchOnItemClickListener,
        AnkoLogger {
        override fun onAirportClicked(airport: Airport) {
            // Every interaction event posted by this listener passes true as its second argument.
            EventBus.getDefault().post(FmsAirportInteractionEvent(airport, true))
        }

        override fun onAirwayClicked(airway: Airway) {
            EventBus.getDefault().post(AirwayInteractionEvent(airway, true))
        }

        override fun onHoldingPatternClicked(holdingPattern: HoldingPattern) {
            EventBus.getDefault().post(HoldingPatternInteractionEvent(holdingPattern, true))
        }

        override fun onControlledAirspaceClicked(controlledAirspace: ControlledAirspace) {
            EventBus.getDefault().post(ControlledAirspaceInteractionEvent(controlledAirspace, true))
        }

        override fun onFlightInformationRegionClicked(flightInformationRegion: FlightInformationRegion) {
            EventBus.getDefault().post(FirInteractionEvent(flightInformationRegion, true))
        }

        override fun onWaypointClicked(waypoint: Waypoint) {
            // Waypoint, VHF and NDB clicks all post FixInteractionEvent, so subscribers get one
            // event type for all three and must inspect the payload to tell them apart.
            EventBus.getDefault().post(FixInteractionEvent(waypoint, true))
        }

        override fun onVhfNavaidClicked(vhfNavaid: VhfNavaid) {
            EventBus.getDefault().post(FixInteractionEvent(vhfNavaid, true))
        }

        override fun onNdbNavaidClicked(ndbNavaid: NdbNavaid) {
            EventBus.getDefault().post(FixInteractionEvent(ndbNavaid, true))
        }

        override fun onRestrictiveAirspaceClicked(restrictiveAirspace: RestrictiveAirspace) {
            EventBus.getDefault().post(RestrictiveAirspaceInteractionEvent(restrictiveAirspace,true))
        }

        /**
         * The charts button posts OpenChartListEvent, which is separate from the row click that
         * posts FmsAirportInteractionEvent for the same airport.
         */
        override fun onAirportChartsButtonClicked(airport: Airport) {
            EventBus.getDefault().post(OpenChartListEvent(airport))
        }

        /**
         * Airway segments have their own event type, distinct from the AirwayInteractionEvent
         * posted for whole airways.
         */
        override fun onAirwaySegmentClicked(airwaySegment: AirwaySegment) {
            EventBus.getDefault().post(
                AirwaySegmentInteractionEvent(
                    airwaySegment,
                    true
                )
            )
        }
    }
}
