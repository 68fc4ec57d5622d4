/*
 * Shows one Airway in a panel: its route identifier in an edit field and every segment as a "start
 * - end (distance)" line. The airway is assigned to the public property before the view is built.
 * If it is still null then, the fragment posts HideInfoFragmentEvent and leaves the view unfilled.
 * Across recreation the airway is kept as Moshi JSON in the saved-state bundle.
 */
package com.jaltetix.charts.modules.main.fragments.infofragments

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.jaltetix.charts.R
import com.jaltetix.charts.models.navdata.Airway
import com.jaltetix.charts.models.navdata.AirwaySegment
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.Moshi

import org.greenrobot.eventbus.EventBus

class InfoFragmentAirway : Fragment() {

    var airway: Airway? = null

    private var windowTitle: TextView? = null

    private var routeIdentifierTextView: MaterialEditText? = null
    /**
     * These are lateinit and assigned only after onCreateView finds a non-null airway, so reading
     * them before that throws.
     */
    private lateinit var segmentsTitleTextView: TextView
    private lateinit var segmentsTextView: TextView
    private var closeCrossButton: TextView? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null bundle means the fragment is being recreated. The airway is rebuilt from the
        // JSON that onSaveInstanceState stored under AIRWAY_KEY, and the !! throws if that string
        // is absent.
        if (savedInstanceState != null) {
            @Suppress("BlockingMethodInNonBlockingContext")
            airway = Moshi.Builder().build().adapter(Airway::class.java).fromJson(savedInstanceState.getString(AIRWAY_KEY)!!)
        }

        // Keeps this instance across configuration changes, so the airway field is kept with it.
        this.retainInstance = true

    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.info_fragment_airway, container, false)

        windowTitle = view.findViewById(R.id.window_title)

        // Without an airway, only the title view is looked up and nothing is bound. The panel asks
        // to be hidden through EventBus.
        if (airway == null) {
            EventBus.getDefault().post(HideInfoFragmentEvent())
            return view
        }

        windowTitle!!.text = "Airway"

        routeIdentifierTextView = view.findViewById(R.id.info_airway_route_identifier)
        segmentsTitleTextView = view.findViewById(R.id.info_airway_segments_title_textview)
        segmentsTextView = view.findViewById(R.id.info_airway_segments_textview)
        closeCrossButton = view.findViewById(R.id.info_airway_close_button)

        routeIdentifierTextView!!.setText(airway!!.routeIdentifier)

        var segmentsString = ""
        for (segment in airway!!.segments) {
            segmentsString += createSegmentString(segment)
        }

        segmentsTextView.text = segmentsString

        closeCrossButton!!.setOnClickListener {
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }

        return view
    }

    /**
     * For example, a segment from ABC to DEF with distance 12 gives "ABC - DEF (12)" and a
     * newline, so the lines stack in segmentsTextView.
     */
    private fun createSegmentString(airwaySegment: AirwaySegment): String {
        return "${airwaySegment.fixIdentifierStart} - ${airwaySegment.fixIdentifierEnd} (${airwaySegment.distance})\n"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // Written with a new Moshi adapter for Airway, the same way onCreate reads it back.
        outState.putString(AIRWAY_KEY, Moshi.Builder().build().adapter(Airway::class.java).toJson(airway))

        super.onSaveInstanceState(outState)
    }

    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }

    companion object {
        private val TAG = InfoFragmentAirway::class.java.name
        private val AIRWAY_KEY = "airway_key"

        /**
         * The arguments bundle is empty, so the caller must set airway on the returned fragment.
         */
        fun newInstance(): InfoFragmentAirway {
            val args = Bundle()
            val fragment = InfoFragmentAirway()
            fragment.arguments = args
            return fragment
        }
    }
}
