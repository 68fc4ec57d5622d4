/*
 * Shows the details of one VHF navaid in an info panel and lets the user close the panel or add
 * the navaid to a route. The caller assigns navaid before the view is built. onCreateView then
 * fills a fixed set of MaterialEditText rows from it, choosing the icon, title and visible rows by
 * the navaid's type string. Closing and adding are sent as EventBus posts, so whoever subscribes
 * decides what happens. The navaid survives recreation as Moshi JSON in the saved-state bundle,
 * and the fragment instance itself is retained across configuration changes.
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
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.jaltetix.charts.R
import com.jaltetix.charts.events.route.AddFixToRouteEvent
import com.jaltetix.charts.helpers.LatLngToDegreesConverter
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.Moshi

import org.apache.commons.lang3.text.WordUtils
import org.greenrobot.eventbus.EventBus

class InfoFragmentVhfNavaid : Fragment() {

    private lateinit var identifierTextView: MaterialEditText
    private lateinit var facilityTextView: MaterialEditText
    private lateinit var frequencyTextView: MaterialEditText
    private lateinit var rangeOrPowerTextView: MaterialEditText
    private lateinit var additionalInformationTextView: MaterialEditText
    private lateinit var collocationTextView: MaterialEditText
    private lateinit var magneticVariationTextView: MaterialEditText
    private lateinit var name: MaterialEditText
    private lateinit var morseIdentifierTextView: MaterialEditText
    private lateinit var dmeElevationTextView: MaterialEditText
    private lateinit var compulsoryTextView: MaterialEditText
    private lateinit var latlonTextView: MaterialEditText
    private lateinit var windowTitle: TextView
    private lateinit var closeCrossButton: TextView
    private lateinit var vhfTypeIcon: ImageView

    private lateinit var addVhfToRouteButton: Button

    /**
     * Must be set by the caller before onCreateView runs; if it is still null then, an empty view
     * is returned and a hide event is posted.
     */
    var navaid: VhfNavaid? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the JSON written under NAVAID_KEY in onSaveInstanceState; the !! requires
        // that key to be present whenever a saved bundle is passed in.
        if (savedInstanceState != null) {
            val adapter = Moshi.Builder().build().adapter<VhfNavaid>(VhfNavaid::class.java)
            navaid = adapter.fromJson(savedInstanceState.getString(NAVAID_KEY)!!)
        }
        // Keeps this fragment object, and with it the navaid field, across configuration changes,
        // so the restore above is needed only when the object itself is recreated.
        this.setRetainInstance(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.info_fragment_vhf_navaid, container, false)
        windowTitle = view.findViewById(R.id.window_title) as TextView

        // On this early return none of the lateinit views below are assigned, so no later code may
        // read them for this instance.
        if (navaid == null) {
            EventBus.getDefault().post(HideInfoFragmentEvent())
            Log.d(TAG, "we still suffer from infofragment-lifecycle issues")
            return view
        }

        addVhfToRouteButton = view.findViewById(R.id.vhf_add_to_route_button) as Button

        identifierTextView = view.findViewById(R.id.info_navaid_identifier) as MaterialEditText
        facilityTextView = view.findViewById(R.id.info_navaid_facility) as MaterialEditText
        frequencyTextView = view.findViewById(R.id.info_navaid_frequency) as MaterialEditText
        rangeOrPowerTextView =
            view.findViewById(R.id.info_navaid_range_or_power) as MaterialEditText
        additionalInformationTextView =
            view.findViewById(R.id.info_navaid_additional_information) as MaterialEditText
        collocationTextView = view.findViewById(R.id.info_navaid_collocation) as MaterialEditText
        magneticVariationTextView =
            view.findViewById(R.id.info_navaid_magnetic_variation) as MaterialEditText
        name = view.findViewById(R.id.info_navaid_name) as MaterialEditText
        morseIdentifierTextView =
            view.findViewById(R.id.info_navaid_morse_identifier) as MaterialEditText
        dmeElevationTextView =
            view.findViewById(R.id.info_navaid_dme_elevation) as MaterialEditText
        compulsoryTextView = view.findViewById(R.id.info_navaid_compulsory) as MaterialEditText
        latlonTextView = view.findViewById(R.id.textfield_latlon) as MaterialEditText
        closeCrossButton = view.findViewById(R.id.info_navaid_close_button) as TextView
        vhfTypeIcon = view.findViewById(R.id.vhf_type_icon) as ImageView

        // Title and facility start as the raw type string; the VOR/ and VOR/TACAN branches below
        // replace both with display names.
        windowTitle.setText(navaid!!.type)
        facilityTextView.setText(navaid!!.type)
        compulsoryTextView.setText(navaid!!.compulsory)
        latlonTextView.setText(
            LatLngToDegreesConverter.convert(
                navaid!!.latitude!!,
                navaid!!.longitude!!
            )
        )
        // Hidden by default and shown again only in the branches for types that carry a DME,
        // namely "DME" and "VOR/DME".
        dmeElevationTextView.visibility = View.GONE


        // Matches exact type strings; any other value gets the VOR icon and keeps the raw type as
        // title and facility.
        when (navaid!!.type) {
            "DME" -> {
                vhfTypeIcon.setImageDrawable(vhfTypeIcon.resources.getDrawable(R.drawable.icon_dme))
                dmeElevationTextView.visibility = View.VISIBLE
                // A null dmeElevation becomes the text "null ft", because Kotlin's toString on a
                // nullable value returns "null".
                dmeElevationTextView.setText(navaid?.dmeElevation.toString() + " ft")
            }
            "VOR/" -> {
                vhfTypeIcon.setImageDrawable(vhfTypeIcon.resources.getDrawable(R.drawable.icon_vor))
                windowTitle.setText("Vor")
                facilityTextView.setText("VOR")
            }
            "TACAN" -> {
                vhfTypeIcon.setImageDrawable(vhfTypeIcon.resources.getDrawable(R.drawable.icon_tacan))
            }
            "VOR/TACAN" -> {
                vhfTypeIcon.setImageDrawable(vhfTypeIcon.resources.getDrawable(R.drawable.icon_vortac))
                windowTitle.setText("Vortac")
                facilityTextView.setText("VORTAC")
            }

            "VOR/DME" -> {
                vhfTypeIcon.setImageDrawable(vhfTypeIcon.resources.getDrawable(R.drawable.icon_vor_dme))
                dmeElevationTextView.visibility = View.VISIBLE
                dmeElevationTextView.setText(navaid?.dmeElevation.toString() + " ft")
            }
            else -> {
                vhfTypeIcon.setImageDrawable(vhfTypeIcon.resources.getDrawable(R.drawable.icon_vor))
            }
        }

        name.setText(WordUtils.capitalize(navaid!!.name))
        identifierTextView.setText(navaid!!.identifier)
        // Both frequency and the navaid's coordinates above are force-unwrapped, so each must be
        // non-null for the view to build.
        var frequency = navaid!!.frequency!!
        var frequencyString: String
        // Whole-number frequencies are shown without a decimal part
        if (Math.ceil(frequency) == Math.floor(frequency)) {
            frequencyString = Math.round(frequency).toString() + ""
        } else {
            frequencyString = navaid!!.frequency.toString()
        }
        frequencyTextView.setText(frequencyString + " MHz")

        // An empty range text hides the row instead of leaving a blank field.
        if(navaid!!.rangeOrPowerText.length > 0) {
            rangeOrPowerTextView.setText(navaid!!.rangeOrPowerText)
        }else{
            rangeOrPowerTextView.visibility = View.GONE
        }
        additionalInformationTextView.setText(navaid!!.additionalInformationText)
        collocationTextView.setText(navaid!!.collocationText)

        // As with DME elevation, a null variation is shown as "null°".
        magneticVariationTextView.setText(navaid?.magneticVariation.toString() + "°")


        // The font is set only while the fragment is attached to an activity; otherwise the field
        // keeps its default typeface.
        activity?.let {
            var tf = Typeface.createFromAsset(it.getAssets(), "fonts/arial.ttf")
            morseIdentifierTextView.setTypeface(tf)
        }
        // Render dashes and dots as bar and bullet glyphs
        morseIdentifierTextView.setText(
            navaid!!.morseIdentifier
                .replace("-", "▬")
                .replace(".", "●")
        )


        // Hiding is left to the subscriber of HideInfoFragmentEvent; the fragment does not remove
        // itself.
        closeCrossButton.setOnClickListener {
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }

        // The navaid is read when the button is clicked, not when the view is built, and is posted
        // as the fix to add.
        addVhfToRouteButton.setOnClickListener{
            navaid?.let {
                EventBus.getDefault().post(AddFixToRouteEvent(it))
            }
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
     * Uses the same adapter type as onCreate, so the stored JSON is read back into the same
     * VhfNavaid shape.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(
            NAVAID_KEY,
            Moshi.Builder().build().adapter<VhfNavaid>(VhfNavaid::class.java).toJson(navaid)
        )
        super.onSaveInstanceState(outState)
    }

    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }

    companion object {
        private val TAG = InfoFragmentVhfNavaid::class.java.name
        private val NAVAID_KEY = "vhf_navaid_key"
        /**
         * The arguments bundle is empty, so the navaid has to be assigned through the navaid
         * property after construction and before the view is created.
         */
        fun newInstance(): InfoFragmentVhfNavaid {
            val instance = InfoFragmentVhfNavaid()
            val args = Bundle()
            instance.setArguments(args)
            return instance
        }
    }
}
