/*
 * Shows one route segment in a panel: its airway identifier, each end fix with formatted
 * coordinates, each fix's magnetic variation and the rounded distance. The caller must set
 * routeSegment before the view is built, because onCreateView dereferences it and its fix,
 * coordinate and distance fields with !!. Any of them being null throws. onSaveInstanceState
 * writes the segment to the Bundle as Moshi JSON, and onCreate reads it back. The close button
 * posts HideInfoFragmentEvent on the default EventBus, leaving the hiding to whoever handles that
 * event.
 */
package com.jaltetix.charts.modules.main.fragments.infofragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaltetix.charts.R
import com.jaltetix.charts.helpers.LatLngToDegreesConverter
import com.jaltetix.charts.models.route.RouteSegment
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.Moshi
import org.greenrobot.eventbus.EventBus

class InfoFragmentRouteSegment : Fragment() {

    private lateinit var windowTitle: TextView
    private lateinit var routeIdentifierTextView: MaterialEditText
    private lateinit var headFixTextView: MaterialEditText
    private lateinit var tailFixTextView: MaterialEditText
    private lateinit var headMagneticVariationTextView: MaterialEditText
    private lateinit var tailMagneticVariationTextView: MaterialEditText
    private lateinit var distanceTextView: MaterialEditText
    private lateinit var closeCrossButton: ImageView
    /**
     * Not part of the fragment arguments. It is set directly on the instance after newInstance,
     * then kept across restarts by the save and restore below.
     */
    var routeSegment: RouteSegment? = null
    companion object {
        private val TAG = InfoFragmentRouteSegment::class.java.name
        /**
         * The arguments Bundle stays empty, so nothing about the segment travels through
         * arguments.
         */
        fun newInstance(): InfoFragmentRouteSegment {
            val fragment = InfoFragmentRouteSegment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        private var ROUTE_SEGMENT_KEY = "route_segment_key"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores only on re-creation. The !! requires that onSaveInstanceState stored the key.
        if (savedInstanceState != null ) {
            routeSegment = Moshi.Builder().build().adapter(RouteSegment::class.java).fromJson(savedInstanceState.getString(ROUTE_SEGMENT_KEY)!!)
        }
        // Retaining the instance keeps routeSegment across configuration changes without depending
        // on the JSON round trip.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.info_fragment_route_segment, container, false)


        windowTitle = rootView.findViewById(R.id.window_title)
        routeIdentifierTextView = rootView.findViewById(R.id.info_route_segment_route_identifier)
        headFixTextView = rootView.findViewById(R.id.info_route_segment_head_fix)
        tailFixTextView = rootView.findViewById(R.id.info_route_segment_tail_fix)
        headMagneticVariationTextView = rootView.findViewById(R.id.info_route_segment_head_magnetic_variation)
        tailMagneticVariationTextView = rootView.findViewById(R.id.info_route_segment_tail_magnetic_variation)
        distanceTextView = rootView.findViewById(R.id.info_route_segment_distance)
        closeCrossButton = rootView.findViewById(R.id.info_route_segment_close_button)

        windowTitle.text = "Segment"
        routeIdentifierTextView.setText(routeSegment!!.airwayIdent)
        // Produces the identifier, then the converter's text in parentheses.
        headFixTextView.setText(routeSegment!!.headFix!!.identifier + " (" + LatLngToDegreesConverter.convert(routeSegment!!.headFix!!.latitude!!, routeSegment!!.headFix!!.longitude!!) + ")")
        tailFixTextView.setText(routeSegment!!.tailFix!!.identifier + " (" + LatLngToDegreesConverter.convert(routeSegment!!.tailFix!!.latitude!!, routeSegment!!.tailFix!!.longitude!!) + ")")
        headMagneticVariationTextView.setText(routeSegment!!.headFix!!.magneticVariation.toString() + '°')
        tailMagneticVariationTextView.setText(routeSegment!!.tailFix!!.magneticVariation.toString() + '°')
        // Rounds to the nearest whole number, with halves going up; for example, 12.5 becomes "13
        // NM".
        distanceTextView.setText(Math.round(routeSegment!!.distance!!).toString() + " NM")




        closeCrossButton.setOnClickListener {
            // The fragment does not remove itself here.
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }

        return rootView
    }

    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before the super call under the same key that onCreate reads.
        outState.putString(ROUTE_SEGMENT_KEY, Moshi.Builder().build().adapter(RouteSegment::class.java).toJson(routeSegment))
        super.onSaveInstanceState(outState)
    }
}
