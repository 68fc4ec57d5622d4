/*
 * Shows the details of one airway segment in an info panel and keeps that segment across fragment
 * recreation. airwaySegment must hold a value before onCreateView runs, which binds each view from
 * it and turns the level, direction and altitude codes into display text. Both a missing segment
 * and a tap on the close button post HideInfoFragmentEvent on EventBus. onSaveInstanceState writes
 * the segment as Moshi JSON under AIRWAY_SEGMENT_KEY, and onCreate reads it back from that key
 * when a saved state exists.
 */
package com.jaltetix.charts.modules.main.fragments.infofragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.fragment.app.Fragment
import com.jaltetix.charts.R
import com.jaltetix.charts.helpers.LatLngToDegreesConverter
import com.jaltetix.charts.models.navdata.AirwaySegment
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import org.greenrobot.eventbus.EventBus

class InfoFragmentAirwaySegment : Fragment() {

    private lateinit var windowTitle: TextView
    private lateinit var routeIdentifierTextView: MaterialEditText
    private lateinit var headFixTextView: MaterialEditText
    private lateinit var tailFixTextView: MaterialEditText
    private lateinit var distanceTextView: MaterialEditText
    private lateinit var levelTextView: MaterialEditText
    private lateinit var headMagneticCourseTextView: MaterialEditText
    private lateinit var tailMagneticCourseTextView: MaterialEditText
    private lateinit var headMagneticVariationTextView: MaterialEditText
    private lateinit var tailMagneticVariationTextView: MaterialEditText
    private lateinit var minimumAltitudeTextView: MaterialEditText
    private lateinit var maximumAltitudeTextView: MaterialEditText
    private lateinit var headCoordinatesTextView: MaterialEditText
    private lateinit var tailCoordinatesTextView: MaterialEditText
    private lateinit var directionIcon: ImageView


    private lateinit var closeCrossButton: TextView

    /**
     * Null means there is nothing to show. It is either assigned from outside after construction
     * or restored from JSON in onCreate, and onCreateView bails out while it is still null.
     */
    var airwaySegment: AirwaySegment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v: View = inflater.inflate(R.layout.info_fragment_airway_segment, container, false)

        windowTitle = v.findViewById(R.id.window_title)

        // Without a segment, only windowTitle is bound before the early return, so every other
        // lateinit view field stays unset on this path.
        if (airwaySegment == null) {
            EventBus.getDefault().post(HideInfoFragmentEvent())
            Log.d(TAG, "we still suffer from infofragment-lifecycle issues")
            return v
        }

        routeIdentifierTextView = v.findViewById(R.id.info_airway_segment_route_identifier)
        headFixTextView = v.findViewById(R.id.info_airway_segment_head_fix)
        tailFixTextView = v.findViewById(R.id.info_airway_segment_tail_fix)
        distanceTextView = v.findViewById(R.id.info_airway_segment_distance)
        levelTextView = v.findViewById(R.id.info_airway_segment_level)
        headMagneticVariationTextView = v.findViewById(R.id.info_airway_segment_head_magnetic_variation)
        headMagneticCourseTextView = v.findViewById(R.id.info_airway_segment_head_magnetic_course)
        tailMagneticVariationTextView = v.findViewById(R.id.info_airway_segment_tail_magnetic_variation)
        tailMagneticCourseTextView = v.findViewById(R.id.info_airway_segment_tail_magnetic_course)
        minimumAltitudeTextView = v.findViewById(R.id.info_airway_segment_minimum_altitude)
        maximumAltitudeTextView = v.findViewById(R.id.info_airway_segment_maximum_altitude)
        headCoordinatesTextView = v.findViewById(R.id.info_airway_segment_head_coordinates)
        tailCoordinatesTextView = v.findViewById(R.id.info_airway_segment_tail_coordinates)
        directionIcon = v.findViewById(R.id.info_airway_segment_direction_icon)
        closeCrossButton = v.findViewById(R.id.info_airway_segment_close_button)

        windowTitle.text = "Airway Segment"
        routeIdentifierTextView.setText(airwaySegment!!.identifier)
        headFixTextView.setText(airwaySegment!!.fixIdentifierStart)
        headCoordinatesTextView.setText(LatLngToDegreesConverter.convert(airwaySegment!!.latitudeStart, airwaySegment!!.longitudeStart))
        tailFixTextView.setText(airwaySegment!!.fixIdentifierEnd)
        tailCoordinatesTextView.setText(LatLngToDegreesConverter.convert(airwaySegment!!.latitudeEnd, airwaySegment!!.longitudeEnd))

        // Empty restriction shows the both-ways icon, exactly "F" shows the down icon, and any
        // other non-empty code shows the up icon.
        if (airwaySegment!!.directionRestriction.isNotEmpty()) {
            if (airwaySegment!!.directionRestriction == "F") {
                directionIcon.setImageDrawable(directionIcon.getResources().getDrawable(R.drawable.airway_direction_down_icon))
            } else {
                directionIcon.setImageDrawable(directionIcon.getResources().getDrawable(R.drawable.airway_direction_up_icon))
            }
        } else {
            directionIcon.setImageDrawable(directionIcon.getResources().getDrawable(R.drawable.airway_direction_both_icon))
        }

        // Distance is rounded to the nearest whole number, e.g. 12.6 becomes 13; the appended
        // empty string changes nothing.
        distanceTextView.setText("${Math.round(airwaySegment!!.distance)}" + "")

        // Only "H", "B" and "L" are recognised; any other level code leaves the field blank rather
        // than failing.
        val level: String = when (airwaySegment!!.level) {
            "H" -> {
                "High"
            }
            "B" -> {
                "Both"
            }
            "L" -> {
                "Low"
            }
            else -> {
                ""
            }
        }
        levelTextView.setText("$level")
        headMagneticCourseTextView.setText(airwaySegment!!.magneticCourseStart.toString())
        tailMagneticCourseTextView.setText(airwaySegment!!.magneticCourseEnd.toString())
        // Variation values get a degree suffix, while the courses above are shown as plain
        // numbers.
        headMagneticVariationTextView.setText("${airwaySegment!!.magneticVariationStart} °")
        tailMagneticVariationTextView.setText("${airwaySegment!!.magneticVariationEnd} °")

        // Only one leading zero is stripped, so "05000" becomes "5000" but "00500" becomes "0500".
        // The special codes are compared after this step.
        var minimumAltitude = airwaySegment!!.minimumAltitude
        if (minimumAltitude.startsWith("0")) {
            minimumAltitude = minimumAltitude.substring(1)
        }

        // "NESTB" hides the field entirely, "UNLTD" shows "Unlimited", and anything else is shown
        // as the stripped text.
        if (minimumAltitude == "NESTB") {
            minimumAltitudeTextView.visibility = View.GONE
        } else if (minimumAltitude == "UNLTD") {
            minimumAltitudeTextView.setText("Unlimited")
        } else {
            minimumAltitudeTextView.setText(minimumAltitude)
        }

        // The maximum altitude follows the same zero-stripping and code rules as the minimum
        // altitude above.
        var maximumAltitude = airwaySegment!!.maximumAltitude
        if (maximumAltitude.startsWith("0")) {
            maximumAltitude = maximumAltitude.substring(1)
        }

        if (maximumAltitude == "NESTB") {
            maximumAltitudeTextView.visibility = View.GONE
        } else if (maximumAltitude == "UNLTD") {
            maximumAltitudeTextView.setText("Unlimited")
        } else {
            maximumAltitudeTextView.setText(maximumAltitude)
        }

        // Posts the same event as the missing-segment path; the fragment never removes itself, so
        // whatever subscribes to HideInfoFragmentEvent does that.
        closeCrossButton.setOnClickListener {
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }

        return v
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores only when a saved state exists. The !! makes a bundle that lacks
        // AIRWAY_SEGMENT_KEY throw instead of leaving the segment null.
        if(savedInstanceState != null) {
            val moshi = Moshi.Builder().build()
            val adapter: JsonAdapter<AirwaySegment> = moshi.adapter(AirwaySegment::class.java!!)
            val airwaySegmentString = savedInstanceState.getString(AIRWAY_SEGMENT_KEY)
            airwaySegment = adapter.fromJson(airwaySegmentString!!)
        }

        // With the instance retained across configuration changes, the airwaySegment field itself
        // survives in that case, independently of the bundle round trip.
        retainInstance = true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onDetach() {
        super.onDetach()
    }

    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }

    /**
     * Writes under the same key that onCreate reads, so the two must stay in step. The JSON must
     * also parse back into AirwaySegment through a default Moshi adapter.
     */
    override fun onSaveInstanceState(@NonNull outState: Bundle) {
        val moshi: Moshi = Moshi.Builder().build()
        val airportString = moshi.adapter(AirwaySegment::class.java!!).toJson(airwaySegment)
        outState.putString(AIRWAY_SEGMENT_KEY, airportString)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private val TAG = InfoFragmentAirwaySegment::class.java.name
        /**
         * Shared by onSaveInstanceState and onCreate as the bundle key for the serialized segment.
         */
        private var AIRWAY_SEGMENT_KEY = "airway_segment_key"
        /**
         * The arguments bundle is empty and carries no segment, so callers have to assign
         * airwaySegment on the returned fragment before its view is created.
         */
        fun newInstance(): InfoFragmentAirwaySegment {
            val fragment = InfoFragmentAirwaySegment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
