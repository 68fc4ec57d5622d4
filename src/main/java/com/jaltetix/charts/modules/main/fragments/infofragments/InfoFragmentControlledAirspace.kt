package com.jaltetix.charts.modules.main.fragments.infofragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaltetix.charts.R
import com.jaltetix.charts.models.navdata.ControlledAirspace
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.Moshi
import org.apache.commons.lang3.text.WordUtils
import org.greenrobot.eventbus.EventBus

class InfoFragmentControlledAirspace : Fragment() {

    companion object {
        private val TAG = InfoFragmentControlledAirspace::class.java.name

        private var CONTROLLED_AIRSPACE_KEY = "controller_airspace_key"


        /**
         * The arguments bundle stays empty; controlledAirspace must be assigned on the instance
         * before onCreateView, or the fragment hides itself.
         */
        fun newInstance(): InfoFragmentControlledAirspace {
            val fragmentInfo = InfoFragmentControlledAirspace()
            val args = Bundle()
            fragmentInfo.arguments = args
            return fragmentInfo
        }

    }


    var controlledAirspace: ControlledAirspace? = null
    private lateinit var identTextField: MaterialEditText
    private lateinit var nameTextField: MaterialEditText
    private lateinit var typeTextField: MaterialEditText
    private lateinit var level: MaterialEditText
    private lateinit var lowerLimit: MaterialEditText
    private lateinit var upperLimit: MaterialEditText
    private lateinit var centerName: MaterialEditText
    private lateinit var windowTitle: TextView

    private lateinit var closeCrossButton: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter<ControlledAirspace>(ControlledAirspace::class.java)
            // Reads the JSON that onSaveInstanceState stored under the same key; the !! assumes
            // every saved state came from that method.
            val controlledAirspaceJson = savedInstanceState.getString(CONTROLLED_AIRSPACE_KEY)!!
            controlledAirspace = jsonAdapter.fromJson(controlledAirspaceJson)
        }

        arguments

        // Keeps this instance across configuration changes, so controlledAirspace survives a
        // rotation without the JSON round trip.
        retainInstance = true
    }

    /**
     * Inflates infofragment
     *
     * @param inflater The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container If non-null, this is the parent view that the fragment's UI should be attached to.  The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.info_fragment_airspace, container, false)

        windowTitle = view.findViewById(R.id.window_title) as TextView

        if (controlledAirspace == null) {
            // No airspace to show (e.g. after a lifecycle restore), so hide this fragment again
            EventBus.getDefault().post(HideInfoFragmentEvent())
            Log.d(TAG, "we still suffer from infofragment-lifecycle issues")
            // Returning here leaves every lateinit view except windowTitle unbound, so nothing
            // after this point may run for this view.
            return view
        }

        nameTextField = view.findViewById(R.id.info_controlled_airspace_name) as MaterialEditText
        identTextField = view.findViewById(R.id.info_controlled_airspace_ident) as MaterialEditText
        centerName = view.findViewById(R.id.info_controlled_airspace_center_name) as MaterialEditText
        level = view.findViewById(R.id.info_controlled_airspace_level) as MaterialEditText
        lowerLimit = view.findViewById(R.id.info_controlled_airspace_lower_limit) as MaterialEditText
        upperLimit = view.findViewById(R.id.info_controlled_airspace_upper_limit) as MaterialEditText
        typeTextField = view.findViewById(R.id.info_controlled_airspace_type) as MaterialEditText
        closeCrossButton = view.findViewById(R.id.info_controlled_airspace_close_button) as TextView

        // The ident field is hidden but still filled below, so it keeps a value if shown again.
        identTextField.visibility = View.GONE

        // capitalizeFully lowercases before capitalizing each word, e.g. "NEW YORK" becomes "New
        // York".
        nameTextField.setText(WordUtils.capitalizeFully(controlledAirspace!!.name))
        centerName.setText(controlledAirspace!!.centerName)
        // Maps the one-letter level code to a label; any other code, including null, shows an
        // empty field.
        level.setText(
                when(controlledAirspace!!.level) {
                    "L" -> "Low"
                    "H" -> "High"
                    "B" -> "Both"
                    else -> {
                        ""
                    }
                }
        )
        identTextField.setText(controlledAirspace!!.typeDesignationIdent)
        // Only the exact string "GND" is replaced; all other limits are shown as stored.
        lowerLimit.setText(if (controlledAirspace!!.lowerLimit == "GND") "Ground" else controlledAirspace!!.lowerLimit)
        upperLimit.setText(if (controlledAirspace!!.upperLimit == "GND") "Ground" else controlledAirspace!!.upperLimit)
        typeTextField.setText(controlledAirspace!!.typeText)
        windowTitle.text = "Controlled Airspace"

        closeCrossButton.setOnClickListener({
            EventBus.getDefault().post(HideInfoFragmentEvent())
        })

        return view
    }

    /**
     * Called when a fragment is first attached to its context
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Called when the fragment is no longer attached to its activity.
     */
    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Preserve fragment state when going to background or rotating
     *
     * @param outState Bundle in which to place your saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Bundles cannot hold the model directly, so it is stored as a Moshi JSON string and
        // parsed back in onCreate.
        outState.putString(CONTROLLED_AIRSPACE_KEY, Moshi.Builder().build().adapter<ControlledAirspace>(ControlledAirspace::class.java).toJson(controlledAirspace))
        super.onSaveInstanceState(outState)
    }

    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }
}
