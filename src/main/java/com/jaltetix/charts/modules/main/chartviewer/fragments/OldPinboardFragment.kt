/*
 * Shows a list of charts as a horizontal strip in a RecyclerView that is built in code, and sends
 * taps out as bus events. The fragment acts as its own adapter listener, so a tapped chart is
 * posted as a ShowAirportChartEvent. While started, it also receives those events and marks that
 * chart as selected. It redraws the strip when day/night mode changes.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltetix.charts.events.DayNightModeChangedEvent
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.modules.main.chartviewer.adapters.PinBoardRecyclerViewAdapter
import com.jaltetix.charts.modules.main.chartviewer.listeners.OnPinBoardFragmentInteractionListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import se.melsarex.charts.AirportBrowser.Events.ShowAirportChartEvent

class OldPinboardFragment : Fragment(), OnPinBoardFragmentInteractionListener {
    lateinit var pinboardRecyclerView: RecyclerView
    lateinit var pinboardCharts: MutableList<Chart>
    private var mListener: OnPinBoardFragmentInteractionListener? = null
    lateinit var adapter:PinBoardRecyclerViewAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = LayoutInflater.from(activity!!.applicationContext)
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = RecyclerView(container!!.context)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast depends on onCreateView returning a bare RecyclerView.
        pinboardRecyclerView = view as RecyclerView
        pinboardRecyclerView.layoutManager = LinearLayoutManager(pinboardRecyclerView.context).apply{
            orientation = LinearLayoutManager.HORIZONTAL
        }
        pinboardRecyclerView.setHasFixedSize(true)
        // Set the adapter
        if (pinboardCharts == null) pinboardCharts = ArrayList()
        // onAttach runs before onViewCreated, so mListener already refers to this fragment here.
        adapter = PinBoardRecyclerViewAdapter(pinboardCharts,mListener)
        pinboardRecyclerView.adapter = adapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Taps therefore return to onPinBoardFragmentInteraction below.
        mListener = this
    }

    override fun onStart() {
        super.onStart()
        // Events that arrive while the fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onPinBoardFragmentInteraction(chart: Chart) {

        // Posting means this fragment's own subscriber also gets the event and updates the
        // selection.
        EventBus.getDefault().post(ShowAirportChartEvent(chart,true))
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDayNightModeChangedEvent(event: DayNightModeChangedEvent){
        // Redraws every item for the new mode. The adapter exists because onViewCreated comes
        // before onStart.
        adapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowAirportChartEvent(event: ShowAirportChartEvent)
    {
        adapter.setSelectedChart(event.chart)
    }
}
