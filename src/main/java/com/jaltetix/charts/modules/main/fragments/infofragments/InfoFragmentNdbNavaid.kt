/*
 * Shows the details of one NDB navaid in an info panel and lets the user close the panel or add
 * the navaid to the route. The caller sets the `navaid` property, and onCreateView reads it to
 * bind the layout's fields and format their text. The two buttons post EventBus events, so whoever
 * subscribes does the hiding or route change. The navaid is stored as Moshi JSON in
 * onSaveInstanceState and parsed back in onCreate. If no navaid is present when the view is built,
 * the fragment posts a hide event and returns the layout without filling it.
 */
package com.jaltetix.charts.modules.main.fragments.infofragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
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
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.Moshi
import org.greenrobot.eventbus.EventBus

class InfoFragmentNdbNavaid : Fragment() {
    /**
     * Must be assigned before onCreateView runs, because a null value there makes the panel ask to
     * be hidden instead of showing data.
     */
    var navaid: NdbNavaid? = null


    /**
     * These lateinit views are bound only when navaid is non-null, so code that reads them after
     * the early return would throw UninitializedPropertyAccessException.
     */
    private lateinit var identifierTextView: MaterialEditText
    private lateinit var frequencyTextView: MaterialEditText
    private lateinit var facilityTextView: MaterialEditText
    private lateinit var compulsoryTextView: MaterialEditText
    private lateinit var roleTextView: MaterialEditText
    private lateinit var closeCrossButton: TextView
    private lateinit var windowTitle: TextView
    private lateinit var rangeOrPowerTextView: MaterialEditText
    private lateinit var additionalInformationTextView: MaterialEditText
    private lateinit var collocationTextView: MaterialEditText
    private lateinit var magneticVariationTextView: MaterialEditText
    private lateinit var name: MaterialEditText
    private lateinit var morseIdentifierTextView: MaterialEditText
    private lateinit var latlonTextView: MaterialEditText
    private lateinit var addNdbToRouteButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the navaid from the JSON written under NAVAID_KEY by onSaveInstanceState. The
        // !! throws if a saved bundle lacks that key.
        if (savedInstanceState != null) {
            val jsonAdapter = Moshi.Builder().build().adapter(NdbNavaid::class.java)
            val navaidJSON = savedInstanceState.getString(NAVAID_KEY)
            navaid = jsonAdapter.fromJson(navaidJSON!!)
        }

        arguments

        // A retained fragment keeps this instance across configuration changes, so a navaid
        // assigned by the caller stays in the field.
        setRetainInstance(true);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.info_fragment_ndb_navaid, container, false)

        windowTitle = view.findViewById(R.id.window_title)


        // windowTitle is bound above, but nothing else is bound yet. Returning here means none of
        // the listeners below are set, and the hide event lets the subscriber remove the empty
        // panel.
        if (navaid == null) {
            EventBus.getDefault().post(HideInfoFragmentEvent())
            Log.d(TAG, "we still suffer from infofragment-lifecycle issues")

            return view
        }

        addNdbToRouteButton = view.findViewById(R.id.ndb_add_to_route_button) as Button
        identifierTextView = view.findViewById(R.id.info_navaid_identifier) as MaterialEditText
        facilityTextView = view.findViewById(R.id.info_navaid_facility) as MaterialEditText
        frequencyTextView = view.findViewById(R.id.info_navaid_frequency) as MaterialEditText
        rangeOrPowerTextView = view.findViewById(R.id.info_navaid_range_or_power) as MaterialEditText
        additionalInformationTextView = view.findViewById(R.id.info_navaid_additional_information) as MaterialEditText
        collocationTextView = view.findViewById(R.id.info_navaid_collocation) as MaterialEditText
        magneticVariationTextView = view.findViewById(R.id.info_navaid_magnetic_variation) as MaterialEditText
        name = view.findViewById(R.id.info_navaid_name) as MaterialEditText
        morseIdentifierTextView = view.findViewById(R.id.info_navaid_morse_identifier) as MaterialEditText
        compulsoryTextView = view.findViewById(R.id.info_navaid_compulsory) as MaterialEditText
        latlonTextView = view.findViewById(R.id.textfield_latlon) as MaterialEditText
        roleTextView = view.findViewById(R.id.info_navaid_role) as MaterialEditText
        closeCrossButton = view.findViewById(R.id.info_navaid_close_button) as TextView


        // The name must be non-null because of the !!, and it is shown upper-cased.
        name.setText(navaid!!.name!!.toUpperCase())
        identifierTextView.setText(navaid!!.identifier)
        facilityTextView.setText(navaid!!.facility)
        // The compulsory field is removed from the layout when there is no value, rather than
        // being shown empty.
        if (navaid?.compulsory != null) {
            compulsoryTextView.setText(navaid!!.compulsory)
        } else compulsoryTextView.setVisibility(View.GONE)

        // ceil equals floor only for whole numbers, so 350.0 is shown as "350 MHz" while 350.5
        // keeps its decimals as "350.5 MHz".
        frequencyTextView.setText(
                (if (Math.ceil(navaid!!.frequency) == Math.floor(navaid!!.frequency))
                    "${Math.round(navaid!!.frequency).toString()}"
                else navaid!!.frequency.toString())
                + " MHz")
        rangeOrPowerTextView.setText(navaid!!.rangeOrPowerText)
        additionalInformationTextView.setText(navaid!!.additionalInformationText)
        collocationTextView.setText(navaid!!.collocationText)
        magneticVariationTextView.setText(navaid?.magneticVariation.toString() + " °")
        // Latitude and longitude must both be non-null. The longitude is converted to Double
        // before LatLngToDegreesConverter formats the pair as degrees.
        latlonTextView.setText(LatLngToDegreesConverter.convert(navaid!!.latitude!!, navaid!!.longitude!!.toDouble()))
        roleTextView.setText(navaid!!.role)

        // When the fragment has no activity, the asset font is not loaded and the Morse field
        // keeps its default typeface.
        activity?.let {
            val morseFont = Typeface.createFromAsset(it.getAssets(), "fonts/arial.ttf")
            morseIdentifierTextView.setTypeface(morseFont)
        }

        // Dashes are replaced with bar glyphs so the identifier is drawn with the typeface set
        // above.
        val specialDotsMorseIdentifier = navaid!!.morseIdentifier
                .replace("-", "▬") //"▬"
                .replace("", "●") //●
        morseIdentifierTextView.setText(specialDotsMorseIdentifier)


        // Closing only posts the event, and the subscriber is responsible for removing this
        // fragment.
        closeCrossButton.setOnClickListener { view ->
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }

        // Posts the current navaid to the route as a Fix, and does nothing if navaid has since
        // become null.
        addNdbToRouteButton.setOnClickListener { view ->
            navaid?.let { navaid -> EventBus.getDefault().post(AddFixToRouteEvent(navaid as Fix)) }
        }


        return view
    }

    // Always reports the touch as handled.
    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Stores the current navaid as JSON under NAVAID_KEY so that onCreate can rebuild it after the
     * fragment is recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(NAVAID_KEY, Moshi.Builder().build().adapter(NdbNavaid::class.java).toJson(navaid))

        super.onSaveInstanceState(outState)
    }

    companion object {
        private var NAVAID_KEY = "ndb_navaid_key"
        private val TAG = InfoFragmentNdbNavaid::class.java.name

        /**
         * Attaches an empty arguments bundle, so the caller must still assign navaid before the
         * view is created.
         */
        fun newInstance(): InfoFragmentNdbNavaid {
            val fragment = InfoFragmentNdbNavaid()
            val args = Bundle()

            fragment.arguments = args
            return fragment
        }
    }


}
