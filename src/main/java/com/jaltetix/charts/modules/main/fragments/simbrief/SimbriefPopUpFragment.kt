/*
 * Offers to import the user's latest SimBrief flight plan as a new flight. When the view is built,
 * it either asks for a SimBrief username or starts a background fetch through ChartsRepo. A
 * non-null plan updates the title, hides the loader, shows the OK button labelled with the route
 * endpoints, and is stored in simBriefFlightPlan. Pressing OK reads that stored plan, builds and
 * posts a Flight off the main thread, publishes FlightWasOpenedEvent for a returned flight, and
 * dismisses. onStart sizes and dims the dialog window.
 */
package com.jaltetix.charts.modules.main.fragments.simbrief

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieAnimationView
import com.jaltetix.charts.R
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.models.simbrief.SimbriefFlightplan
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.events.route.FlightWasOpenedEvent
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.singletons.Settings
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

class SimbriefPopUpFragment : DialogFragment(), AnkoLogger {

    lateinit var titleTextView: TextView
    lateinit var okButton: Button
    lateinit var cancelButton: Button
    lateinit var loader: LottieAnimationView
    /**
     * Set only by a non-null fetch result; while it is null, the OK handler does nothing.
     */
    var simBriefFlightPlan: SimbriefFlightplan? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        dialog?.let { dialog ->
            dialog.window?.setLayout(requireActivity().dip(320), requireActivity().dip(250))
            val window = dialog.window
            val windowLayoutParams = window?.attributes
            // The dim amount applies only with FLAG_DIM_BEHIND, which is added next; the
            // attributes are then assigned back so the window uses them.
            windowLayoutParams?.dimAmount = 0.4f
            windowLayoutParams?.apply {
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }
            dialog.window?.attributes = windowLayoutParams
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): View {
        val view = inflater.inflate(R.layout.simbrief_popup_fragment, container, false)

        // get UI elements
        titleTextView = view.findViewById(R.id.simbrief_title) as TextView
        okButton = view.findViewById(R.id.simbrief_ok_button) as Button
        cancelButton = view.findViewById(R.id.simbrief_cancel_button) as Button
        loader = view.findViewById(R.id.simbrief_loader_anim) as LottieAnimationView

        // set default state for UI elements
        titleTextView.text = "Connecting to SimBrief"
        loader.playAnimation()

        cancelButton.setOnClickListener {
            this.dismiss()
        }

        // "N/A" counts as no username, so no network call is made; OK is hidden and Cancel,
        // relabelled "Ok", only closes the dialog.
        if (Settings.simbriefUsername == "N/A") {
            okButton.visibility = View.GONE
            cancelButton.text = "Ok"
            titleTextView.textSize = 12f
            loader.visibility = View.GONE
            titleTextView.text = "Please enter SimBrief username in Settings."
            titleTextView.y = 100.0f
        } else {
            // attempt to fetch the latest flight plan from the server
            task {
                // This runs on a background thread; the successUi and failUi callbacks run on the
                // UI thread, so they may change views.
                ChartsRepo.getLatestSimbriefFlightPlan(Settings.simbriefUsername)
            } successUi { simbriefFlightPlan ->
                if (simbriefFlightPlan != null) {
                    titleTextView.text = "Use the latest SimBrief OFP?"
                    loader.cancelAnimation()
                    loader.visibility = View.GONE
                    // For example, origin EGKK and destination KJFK give the label "Use
                    // EGKK–KJFK", joined by an en dash.
                    okButton.text = "Use ${simbriefFlightPlan.origin?.icao}\u2013${simbriefFlightPlan.destination?.icao}"
                    okButton.visibility = View.VISIBLE
                    // Save the flight plan in view state
                    this.simBriefFlightPlan = simbriefFlightPlan
                }
            } failUi {
                // set UI elements when no flight plan found to display
                okButton.visibility = View.GONE
                cancelButton.text = "Ok"
                titleTextView.textSize = 12f
                loader.visibility = View.GONE
                titleTextView.text = "OFP not found for ${Settings.simbriefUsername}."
                titleTextView.y = 100.0f
            }
        }

        // Define the click listener for ok button which will be shown when the user has the
        // latest simbrief flightplan.
        okButton.setOnClickListener {
            // Copied to a local so the let block works on one value read at click time.
            val swappedFlightPlan = simBriefFlightPlan

            swappedFlightPlan?.let { simbriefFlightPlan ->
                task {
                    val originIcao = simbriefFlightPlan.origin?.icao
                    val originRunway = simbriefFlightPlan.origin?.runway ?: ""
                    val destinationIcao = simbriefFlightPlan.destination?.icao
                    val destinationRunway = simbriefFlightPlan.destination?.runway ?: ""
                    // Alternates with no ICAO are dropped, and a missing alternate list becomes an
                    // empty mutable list.
                    val alternateICAOS = simbriefFlightPlan.alternate?.mapNotNull {
                        it.icao
                    }?.toMutableList() ?: mutableListOf()
                    // The general route is preferred, then the ATC route, then an empty string.
                    val routeString =
                        simbriefFlightPlan.general?.route ?: (simbriefFlightPlan.atc?.route ?: "")

                    // extract callsign for flight
                    val callsign = simbriefFlightPlan.atc?.callsign ?: ""

                    // concatenate all this data to make a flight plan string ex. OMDB-34L RUDOT1P RUDOT RUBIX EGKK-26L
                    var flightPlanString = if (originRunway.isNotBlank()) {
                        "$originIcao-$originRunway $routeString"
                    } else {
                        "$originIcao $routeString"
                    }
                    // Example: OMDB with runway 34L, route "RUDOT1P RUDOT" and EGKK with runway
                    // 26L give "OMDB-34L RUDOT1P RUDOT EGKK-26L"; a blank runway drops both the
                    // dash and the runway.
                    flightPlanString = if (destinationRunway.isNotBlank()) {
                        "$flightPlanString $destinationIcao-$destinationRunway"
                    } else {
                        "$flightPlanString $destinationIcao"
                    }

                    // name of flight will look like EGKK-EGKK (BAW1234)
                    val flightName = "${originIcao!!}-${destinationIcao!!} ($callsign)"

                    // create a new flight object
                    val flight = Flight(
                        null,
                        null,
                        originIcao,
                        destinationIcao,
                        alternateICAOS,
                        flightPlanString,
                        flightName,
                        RuntimeModel.cycle,
                        null,
                        null,
                        if (Settings.isCaoMode) 1 else 0
                    )

                    // post the flight and return the flight once fetched.
                    ChartsRepo.postFlight(flight)

                } successUi { flight ->
                    // only open the flight if it is available
                    flight?.let {
                        // Subscribers to this event on the default EventBus receive the flight
                        // that postFlight returned.
                        EventBus.getDefault().post(FlightWasOpenedEvent(it))
                    }

                    // dismiss regardless of errors
                    this.dismiss()
                } failUi {
                    // Any failure closes the dialog without showing a message.
                    this.dismiss()
                }
            }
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
