/*
 * Shows the current flight's pinboard as a horizontal list, hosting a PinboardAdapter that sends
 * clicks to a PinboardItemClickListener. updatePinboard shows the pinboard held by CurrentFlight,
 * then saves a per-airport list of chart file names in a background task. An UnloadFlightEvent,
 * received only while the fragment is started, empties the list. setPinboard and updatePinboard
 * need onCreateView to have run first, because the adapter is a lateinit property.
 */
package com.jaltetix.charts.modules.main.fragments.pinboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.R
import com.jaltetix.charts.events.route.UnloadFlightEvent
import com.jaltetix.charts.models.flights.Pinboard
import com.jaltetix.charts.models.flights.PinboardResponse
import com.jaltetix.charts.models.flights.PinboardResponseAirport
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import nl.komponents.kovenant.task
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.AnkoLogger

class PinboardFragment : Fragment(), AnkoLogger {

    companion object {

        private val TAG: String = PinboardFragment::class.java.name

        fun newInstance(): PinboardFragment {
            val fragment = PinboardFragment()
            val args = Bundle()

            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var pinboardAdapter: PinboardAdapter

    lateinit var recyclerView: RecyclerView

    override fun onStart() {
        super.onStart()

        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already in place.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()

        EventBus.getDefault().unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The retained instance outlives configuration changes, but onCreateView still runs again
        // and builds a fresh adapter and view.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.pinboard_fragment, container, false)

        recyclerView = rootView.findViewById(R.id.pinboard_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.HORIZONTAL, false)

        pinboardAdapter = PinboardAdapter(rootView.context, mutableListOf(), PinboardItemClickListener())
        recyclerView.adapter = pinboardAdapter

        return rootView
    }

    fun setPinboard(pinboard: Pinboard) {
        pinboardAdapter.setPinboard(pinboard)
    }

    /**
     * Looks up the charts filed under the ICAO code and collects their file names in order. An
     * airport with no entry gives an empty list, and a chart with a null file name throws.
     */
    fun createPinboardChartList(pinboard: Pinboard, icao: String): List<String> {
        val list = mutableListOf<String>()
        pinboard.charts[icao]?.forEach { chart ->
            list.add(chart.fileName!!)
        }

        return list
    }

    /**
     * Builds the save payload in a fixed order: origin, then destination, then each alternate in
     * the pinboard's order. For example, two alternates give four airports, labelled Origin,
     * Destination, Alternate, Alternate.
     */
    fun generatePinboardToSave(pinboard: Pinboard): PinboardResponse {
        val departure = pinboard.originIcao
        val arrival = pinboard.destinationIcao

        val originAirport = PinboardResponseAirport(departure, "Origin", createPinboardChartList(pinboard, departure))
        val destinationAirport = PinboardResponseAirport(arrival, "Destination", createPinboardChartList(pinboard, arrival))
        val alternates = mutableListOf<PinboardResponseAirport>().apply {
            pinboard.alternateIcaos.forEach { icao ->
                add(PinboardResponseAirport(icao, "Alternate", createPinboardChartList(pinboard, icao)))
            }
        }

        val airports = mutableListOf<PinboardResponseAirport>().apply {
            add(originAirport)
            add(destinationAirport)
            alternates.forEach { airport ->
                add(airport)
            }
        }

        return PinboardResponse(airports)
    }

    /**
     * Does nothing when no pinboard is loaded. Otherwise the adapter is updated on the calling
     * thread, and the payload is built and sent inside the task, off the main thread. The task
     * reads the pinboard after setPinboard has sorted it.
     */
    fun updatePinboard() {
        CurrentFlight.pinboard?.let { pinboard ->
            pinboardAdapter.setPinboard(pinboard)

            task {
                ChartsRepo.savePinboardForFlight(CurrentFlight.flight.id!!, generatePinboardToSave(pinboard))
            }
        }
    }

    /**
     * Delivered on the main thread so the adapter's notifyDataSetChanged runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUnloadFlightEvent(event: UnloadFlightEvent) {
        pinboardAdapter.unload()
    }
}
