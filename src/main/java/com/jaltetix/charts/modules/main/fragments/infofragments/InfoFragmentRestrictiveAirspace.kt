/*
 * Shows the details of one restrictive airspace in a fragment. The caller assigns
 * restrictiveAirspace before the view is built. The airspace is saved as JSON with Moshi in
 * onSaveInstanceState and read back in onCreate, and retainInstance keeps the instance across
 * configuration changes. If no airspace is set when the view is created, the fragment posts
 * HideInfoFragmentEvent instead of filling the fields, and the close button posts the same event.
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

import androidx.fragment.app.Fragment

import com.jaltetix.charts.R
import com.jaltetix.charts.models.navdata.RestrictiveAirspace
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.Moshi

import org.greenrobot.eventbus.EventBus

class InfoFragmentRestrictiveAirspace : Fragment() {

    companion object {

        private val TAG = InfoFragmentRestrictiveAirspace::class.java.name
        // ARGS
        private const val RESTRICTIVE_AIRSPACE_KEY = "restrictive_airspace_key"



        /**
         * Passes an empty arguments bundle, so the airspace never travels through arguments; the
         * caller must set restrictiveAirspace before onCreateView runs.
         */
        fun newInstance(): InfoFragmentRestrictiveAirspace {

            val fragment = InfoFragmentRestrictiveAirspace()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

    }

    private lateinit var nameTextField: MaterialEditText
    private lateinit var identTextField: MaterialEditText
    private lateinit var typeTextField: MaterialEditText
    private lateinit var level: MaterialEditText
    private lateinit var lowerLimit: MaterialEditText
    private lateinit var upperLimit: MaterialEditText
    private lateinit var windowTitle: TextView
    private lateinit var closeCrossButton: TextView
    /**
     * A null value here makes onCreateView ask for the panel to be hidden instead of showing it.
     */
    var restrictiveAirspace: RestrictiveAirspace? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On recreation the airspace comes back from the JSON string that onSaveInstanceState
        // wrote; the !! means that key must be present in the bundle.
        if (savedInstanceState != null) {
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(RestrictiveAirspace::class.java)!!
            restrictiveAirspace = jsonAdapter.fromJson(savedInstanceState.getString(RESTRICTIVE_AIRSPACE_KEY)!!)
        }


        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.info_fragment_restrictive_airspace, container, false)

        // Copied into a local val so the null check below smart-casts it for the rest of the
        // method, which a mutable property would not allow.
        val currentRestrictiveAirspace = restrictiveAirspace
        windowTitle = view.findViewById(R.id.window_title)
        // On this early return only windowTitle has been assigned, so the other lateinit fields
        // stay uninitialised and must not be read.
        if (currentRestrictiveAirspace == null) {
            EventBus.getDefault().post(HideInfoFragmentEvent())
            Log.d(TAG,"we still suffer from infofragment-lifecycle issues")
            return view
        }

        // Find the view elements
        nameTextField = view.findViewById(R.id.info_restrictive_airspace_name)
        identTextField = view.findViewById(R.id.info_restrictive_airspace_ident)
        typeTextField = view.findViewById(R.id.info_restrictive_airspace_type)
        level = view.findViewById(R.id.info_restrictive_airspace_level)
        lowerLimit = view.findViewById(R.id.info_restrictive_airspace_lower_limit)
        upperLimit = view.findViewById(R.id.info_restrictive_airspace_upper_limit)

        // assign the TextViews to dataclass-objects in restrictiveAirspace
        nameTextField.setText(currentRestrictiveAirspace.name!!.toUpperCase())
        identTextField.setText(currentRestrictiveAirspace.typeDesignationIdent)
        typeTextField.setText(currentRestrictiveAirspace.typeText)
        level.setText(currentRestrictiveAirspace.levelText)
        // Only the exact string "GND" is replaced, shown as "Ground"; any other limit is displayed
        // as it stands.
        lowerLimit.setText(if (currentRestrictiveAirspace.lowerLimit == "GND") "Ground" else currentRestrictiveAirspace.lowerLimit)
        upperLimit.setText(if (currentRestrictiveAirspace.upperLimit == "GND") "Ground" else currentRestrictiveAirspace.upperLimit)
        windowTitle.text = "Restrictive Airspace"

        closeCrossButton = view.findViewById(R.id.info_restrictive_airspace_close_button)
        // The click only posts the event, and a subscriber on the default EventBus is what hides
        // the panel.
        closeCrossButton.setOnClickListener {
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }

        return view
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Stores the airspace under the same key that onCreate reads.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val moshi = Moshi.Builder().build()
        val jsonAdapter = moshi.adapter(RestrictiveAirspace::class.java)!!
        outState.putString(RESTRICTIVE_AIRSPACE_KEY, jsonAdapter.toJson(this.restrictiveAirspace))
        super.onSaveInstanceState(outState)
    }

    /**
     * Always returns true; it does not override any Fragment method.
     */
    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }

}
