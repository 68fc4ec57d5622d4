/*
 * Shows one waypoint's details in an info panel and lets the user close it or add the waypoint to
 * a route, both by posting events on the default EventBus. The caller sets the public waypoint
 * property; onCreateView then reads it to fill each field. If it is null, onCreateView posts
 * HideInfoFragmentEvent and returns the bare layout. Across recreation the waypoint is written as
 * Moshi JSON in onSaveInstanceState and parsed back in onCreate under the same key.
 */
package com.jaltetix.charts.modules.main.fragments.infofragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.jaltetix.charts.R
import com.jaltetix.charts.events.route.AddFixToRouteEvent
import com.jaltetix.charts.helpers.LatLngToDegreesConverter
import com.jaltetix.charts.models.navdata.Fix
import com.jaltetix.charts.models.navdata.Waypoint
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.Moshi

import org.greenrobot.eventbus.EventBus

import java.util.Locale

class InfoFragmentWaypoint : Fragment() {
    private lateinit var windowTitle: TextView
    private lateinit var addToRouteButton: Button
    private lateinit var usageLevelTextView: MaterialEditText
    private lateinit var typeTextView: MaterialEditText
    private lateinit var magneticVariationTextView: MaterialEditText
    /**
     * Must be set before onCreateView runs, or the panel asks to be hidden. After recreation it is
     * filled from the saved JSON.
     */
    var waypoint: Waypoint? = null
    private lateinit var name: MaterialEditText
    private lateinit var coordinatesTextView: MaterialEditText
    private lateinit var roleTextView: MaterialEditText
    private lateinit var compulsoryReporting: MaterialEditText
    lateinit var closeCrossButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on recreation; it expects onSaveInstanceState to have stored a JSON string under
        // WAYPOINT_KEY.
        if (savedInstanceState != null) {
            val savedAirport = savedInstanceState.getString(WAYPOINT_KEY)
            val jsonAdapter = Moshi.Builder().build().adapter(Waypoint::class.java)!!
            waypoint = jsonAdapter.fromJson(savedAirport!!)
        }

        // Keeps this instance across configuration changes, so the waypoint field usually stays
        // set without being restored.
        retainInstance = true
    }

    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.info_fragment_waypoint, container, false)

        windowTitle = v.findViewById(R.id.window_title)!!

        // Only windowTitle has been bound at this point. The other lateinit views stay unset on
        // this path.
        if (waypoint == null) {
            EventBus.getDefault().post(HideInfoFragmentEvent())
            return v
        }

        addToRouteButton = v.findViewById(R.id.waypoint_add_to_route_button)!!
        usageLevelTextView = v.findViewById(R.id.info_waypoint_usage_level)
        typeTextView = v.findViewById(R.id.info_waypoint_type)
        magneticVariationTextView = v.findViewById(R.id.info_waypoint_magnetic_variation)
        name = v.findViewById(R.id.info_waypoint_name)
        coordinatesTextView = v.findViewById(R.id.info_waypoint_geo)
        roleTextView = v.findViewById(R.id.info_waypoint_role)
        closeCrossButton = v.findViewById(R.id.info_waypoint_close_button)
        compulsoryReporting = v.findViewById(R.id.info_waypoint_compulsory_reporting)

        name.setText(waypoint!!.name!!.uppercase(Locale.getDefault()))

        val usageLevel = waypoint!!.usageLevel
        // Maps the one-letter usage code to a label; any other value shows an empty field. For
        // example, "B" gives "Both".
        val usageLevelText = when (usageLevel) {
            "L" -> "Low"
            "H" -> "High"
            "B" -> "Both"
            else -> ""
        }

        usageLevelTextView.setText(usageLevelText)

        // -999.0 marks an unknown magnetic variation
        var varText = waypoint!!.magneticVariation.toString()
        // For example, 3.5 is shown as "3.5°", while the marker value is shown as "N/A".
        varText = if (waypoint!!.magneticVariation != -999.0)
            "$varText°"
        else
            "N/A"

        magneticVariationTextView.setText(
            varText
        )

        // Only a value equal to "C" shows "Yes"; every other value shows "No".
        compulsoryReporting.setText(
            if (waypoint!!.compulsory.equals("C"))
                "Yes"
            else
                "No"
        )

        windowTitle.setText("Waypoint")

        var coords = LatLngToDegreesConverter.convert(waypoint!!.latitude!!, waypoint!!.longitude!!)

        coordinatesTextView.setText(coords)

        var typeTextOne = ""
        var typeTextTwo = ""
        var typeTextThree = ""

        // A type's text is used only when its code is non-blank. Otherwise its text stays empty
        // and is left out of the joined string below.
        if (waypoint!!.type1!!.isNotBlank())
            typeTextOne = waypoint!!.type1Text!!

        if (waypoint!!.type2!!.isNotBlank())
            typeTextTwo = waypoint!!.type2Text!!

        if (waypoint!!.type3!!.isNotBlank())
            typeTextThree = waypoint!!.type3Text!!

        // Joins the non-empty type texts with line breaks. For example, type1 "A", a blank type2
        // and type3 "C" give "A\nC".
        var finalType = typeTextOne
        if (typeTextTwo.isNotEmpty())
            finalType += "\n" + typeTextTwo
        if (typeTextThree.isNotEmpty())
            finalType += "\n" + typeTextThree

        typeTextView.setText(finalType)

        closeCrossButton.setOnClickListener {
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }

        roleTextView.setText(waypoint!!.role)

        // The null check runs at click time. The waypoint is posted as a Fix for route listeners.
        addToRouteButton.setOnClickListener {
            if (waypoint != null)
                EventBus.getDefault().post(AddFixToRouteEvent(waypoint as Fix))
        }

        return v
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the waypoint as JSON under the same key that onCreate reads back.
        outState.putString(WAYPOINT_KEY, Moshi.Builder().build().adapter(Waypoint::class.java)!!.toJson(waypoint))
        super.onSaveInstanceState(outState)
    }

    override fun onDetach() {
        super.onDetach()
    }


    companion object {
        private val TAG = InfoFragmentWaypoint::class.java.name

        private var WAYPOINT_KEY = "waypoint_key"

        /**
         * Returns a fragment with an empty arguments bundle, so the caller must still set the
         * waypoint property.
         */
        fun newInstance(): InfoFragmentWaypoint {
            val fragment = InfoFragmentWaypoint()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
