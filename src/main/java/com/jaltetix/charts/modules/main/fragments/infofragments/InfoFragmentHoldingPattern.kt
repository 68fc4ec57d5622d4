/*
 * Shows one holding pattern's fields in a read-only form of MaterialEditText views, and hides
 * optional fields that are empty or zero. The caller sets holdingPattern before the view is built.
 * onSaveInstanceState stores the pattern as Moshi JSON under HOLDING_PATTERN_KEY, and onCreate
 * reads it back from that key. When there is no pattern, onCreateView posts HideInfoFragmentEvent
 * on the default EventBus and returns the bare layout; the close button posts the same event.
 */
package com.jaltetix.charts.modules.main.fragments.infofragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.fragment.app.Fragment
import com.jaltetix.charts.R
import com.jaltetix.charts.models.navdata.HoldingPattern
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.Moshi
import org.greenrobot.eventbus.EventBus

class InfoFragmentHoldingPattern : Fragment() {
    private lateinit var windowTitle: TextView
    private lateinit var closeCrossButton: TextView

    private lateinit var nameTextView: MaterialEditText
    private lateinit var minimumAltitudeTextView: MaterialEditText
    private lateinit var maximumAltitudeTextView: MaterialEditText
    private lateinit var holdingSpeedTextView: MaterialEditText
    private lateinit var legTimeTextView: MaterialEditText
    private lateinit var legLengthTextView: MaterialEditText
    private lateinit var inboundHoldingCourseTextView: MaterialEditText
    private lateinit var turnDirectionTextView: MaterialEditText
    private lateinit var fixIdentTextView: MaterialEditText
    private lateinit var levelTextView: MaterialEditText

    /**
     * Must be assigned before onCreateView runs. newInstance puts nothing into the arguments, so
     * this property is the fragment's only data input.
     */
    var holdingPattern: HoldingPattern? = null

    companion object {
        private val TAG = InfoFragmentHoldingPattern::class.java.name

        private var HOLDING_PATTERN_KEY = "holding_pattern_key"

        fun newInstance(): InfoFragmentHoldingPattern {
            val fragment = InfoFragmentHoldingPattern()

            val args = Bundle()

            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(HoldingPattern::class.java)
            // Reads back the JSON that onSaveInstanceState wrote. The !! throws if the restored
            // bundle has no string under this key.
            holdingPattern = jsonAdapter.fromJson(savedInstanceState.getString(InfoFragmentHoldingPattern.HOLDING_PATTERN_KEY)!!)
        }

        val args = arguments

        // A retained instance survives configuration changes, so holdingPattern keeps its value on
        // the same object across them.
        retainInstance = true
    }

    @Override
    override fun onCreateView(
        @NonNull inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.info_fragment_holding_pattern, container, false)

        this.windowTitle = view.findViewById(R.id.window_title)
        this.closeCrossButton = view.findViewById(R.id.info_holding_pattern_close_button)


        // On this path the lookups below never run, so the lateinit field views stay
        // uninitialised. Any code that reads them must run only after this check has passed.
        if (holdingPattern == null) {
            EventBus.getDefault().post(HideInfoFragmentEvent())

            Log.d(TAG, "we still suffer from infofragment-lifecycle issues")
            return view
        }

        this.nameTextView = view.findViewById(R.id.info_holding_pattern_name)
        this.minimumAltitudeTextView = view.findViewById(R.id.info_holding_pattern_minimum_altitude)
        this.maximumAltitudeTextView = view.findViewById(R.id.info_holding_pattern_maximum_altitude)
        this.holdingSpeedTextView = view.findViewById(R.id.info_holding_pattern_holding_speed)
        this.legTimeTextView = view.findViewById(R.id.info_holding_pattern_leg_time)
        this.legLengthTextView = view.findViewById(R.id.info_holding_pattern_leg_length)
        this.inboundHoldingCourseTextView = view.findViewById(R.id.info_holding_pattern_inbound_holding_course)
        this.turnDirectionTextView = view.findViewById(R.id.info_holding_pattern_turn_direction)
        this.fixIdentTextView = view.findViewById(R.id.info_holding_pattern_fix_ident)
        this.levelTextView = view.findViewById(R.id.info_holding_pattern_level)

        windowTitle.setText("Holding Pattern")

        nameTextView.setText(holdingPattern!!.name)

        val minimumAltitude = holdingPattern!!.minimumAltitude.length
        if (minimumAltitude > 0) {
            this.minimumAltitudeTextView.visibility = View.VISIBLE
            // The regex strips leading zeros but never the last character, because (?!$) stops the
            // match before the end. For example, "05000" becomes "5000" and "000" becomes "0".
            this.minimumAltitudeTextView.setText(holdingPattern!!.minimumAltitude.replaceFirst("^0+(?!$)".toRegex(), ""))
        } else {
            this.minimumAltitudeTextView.visibility = View.GONE
        }

        // An empty maximum altitude hides the field instead of showing a blank value.
        if (holdingPattern!!.maximumAltitude.length > 0) {
            this.maximumAltitudeTextView.visibility = View.VISIBLE
            this.maximumAltitudeTextView.setText(holdingPattern!!.maximumAltitude.replaceFirst("^0+(?!$)".toRegex(), ""))
        } else {
            this.maximumAltitudeTextView.visibility = View.GONE
        }

        if (holdingPattern!!.holdingSpeed != null) {
            this.holdingSpeedTextView.visibility = View.VISIBLE
            // A speed of 230, for example, is shown as "230 KTS". A null speed hides the field.
            this.holdingSpeedTextView.setText(holdingPattern!!.holdingSpeed.toString() + " KTS")
        } else {
            this.holdingSpeedTextView.visibility = View.GONE
        }

        if (holdingPattern!!.legTime.length > 0) {
            this.legTimeTextView.visibility = View.VISIBLE
            this.legTimeTextView.setText(holdingPattern!!.legTime)
        } else {
            this.legTimeTextView.visibility = View.GONE
        }

        // A leg length of zero or less counts as absent and hides the field.
        if (holdingPattern!!.legLength > 0) {
            this.legLengthTextView.visibility = View.VISIBLE
            this.legLengthTextView.setText(holdingPattern!!.legLength.toString())
        } else {
            this.legLengthTextView.visibility = View.GONE
        }

        // The course is always shown, even when it is zero, e.g. 90 becomes "90°".
        this.inboundHoldingCourseTextView.setText(holdingPattern!!.inboundHoldingCourse.toString() + '°')

        // Any value other than exactly "L", including an empty string, is shown as "Right".
        this.turnDirectionTextView.setText(if (holdingPattern!!.turnDirection.equals("L")) "Left" else "Right")

        this.fixIdentTextView.setText(holdingPattern!!.identifier)

        // The level text comes from the single-character code that getDuplicateIdent translates.
        this.levelTextView.setText(getDuplicateIdent(holdingPattern!!.duplicateIdentiferCol1))


        closeCrossButton.setOnClickListener{
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }

        return view
    }

    /**
     * Maps the codes "0" through "8" to readable level names. Any other value, including an empty
     * string, returns "", which leaves the level field blank.
     */
    fun getDuplicateIdent(col1: String) : String {
        when (col1) {
            "0" -> return "Undefined (None defined)"
            "1" -> return "High Altitude"
            "2" -> return "Low Altitude"
            "3" -> return "SID"
            "4" -> return "STAR"
            "5" -> return "Approach"
            "6" -> return "Missed approach"
            "7" -> return "Undefined (with other defined)"
            "8" -> return "All altitude"
            else -> {
                return ""
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onDetach() {
        super.onDetach()


    }


    override fun onSaveInstanceState(outState: Bundle) {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(HoldingPattern::class.java)
        // Writes the current pattern as JSON so that onCreate can rebuild it after the fragment is
        // recreated.
        outState.putString(InfoFragmentHoldingPattern.HOLDING_PATTERN_KEY, jsonAdapter.toJson(holdingPattern))
        super.onSaveInstanceState(outState)
    }

    // Consumes touches on the fragment
    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }
}
