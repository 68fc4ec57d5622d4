/*
 * Shows the details of one flight information region in a panel: its name, identifier, altitude
 * limits and, grouped by band, its radio frequencies. The region is set on the public property
 * before the view is built. It is written to the saved-instance bundle as a Moshi JSON string and
 * read back in onCreate when the fragment is recreated. onCreateView binds the views, turns limit
 * codes into readable words and shows either the FIR or the UIR fields, chosen by the indicator.
 * The close button posts a HideInfoFragmentEvent on the default EventBus instead of removing the
 * fragment itself.
 */
package com.jaltetix.charts.modules.main.fragments.infofragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaltetix.charts.R
import com.jaltetix.charts.models.navdata.EnrouteCommunication
import com.jaltetix.charts.models.navdata.FlightInformationRegion
import com.rengwuxian.materialedittext.MaterialEditText
import com.squareup.moshi.Moshi
import org.greenrobot.eventbus.EventBus

class InfoFragmentFirUir : Fragment() {

    /**
     * Must hold a region with a non-null name by the time onCreateView runs, because that method
     * dereferences both with !!.
     */
    var flightInformationRegion: FlightInformationRegion? = null

    private lateinit var nameTextField: MaterialEditText
    private lateinit var identifierTextField: MaterialEditText
    private lateinit var firUpperLimit: MaterialEditText
    private lateinit var uirUpperLimit: MaterialEditText
    private lateinit var uirLowerLimit: MaterialEditText
    private lateinit var windowTitle: TextView
    private lateinit var closeCrossButton: TextView

    private lateinit var highFrequencyCommsTextView: TextView
    private lateinit var veryHighFrequencyCommsTextView: TextView
    private lateinit var ultraHighFrequencyCommsTextView: TextView

    private lateinit var titleHighFrequencyCommsTextView: TextView
    private lateinit var titleVeryHighFrequencyCommsTextView: TextView
    private lateinit var titleUltraHighFrequencyCommsTextView: TextView

    companion object {
        private val TAG = InfoFragmentFirUir::class.java.name
        /**
         * Bundle key for the region's JSON form; onSaveInstanceState writes it and onCreate reads
         * it.
         */
        private var FIR_UIR_KEY = "fir_uir_key"

        /**
         * The arguments bundle stays empty, so the caller must set flightInformationRegion on the
         * returned fragment before its view is created.
         */
        fun newInstance(): InfoFragmentFirUir {
            val args = Bundle()
            val fragment = InfoFragmentFirUir()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs only when the fragment is recreated. The !! throws if the bundle has no string
        // under FIR_UIR_KEY.
        if (savedInstanceState != null) {
            val adapter = Moshi.Builder().build().adapter(FlightInformationRegion::class.java)
            flightInformationRegion =
                adapter.fromJson(savedInstanceState.getString(FIR_UIR_KEY)!!)
        }
        // Keeps this instance across configuration changes, so the region held in the property
        // survives them without going through the bundle.
        retainInstance = true

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.info_fragment_fir, container, false)

        windowTitle = view.findViewById(R.id.window_title)
        nameTextField = view.findViewById(R.id.info_fir_name)
        identifierTextField = view.findViewById(R.id.info_fir_identifier)
        firUpperLimit = view.findViewById(R.id.info_fir_upper_limit)

        uirLowerLimit = view.findViewById(R.id.info_uir_lower_limit)
        uirUpperLimit = view.findViewById(R.id.info_uir_upper_limit)

        closeCrossButton = view.findViewById(R.id.info_fir_close_button)

        // toUpperCase follows the device's default locale.
        nameTextField.setText(flightInformationRegion!!.name!!.toUpperCase())
        identifierTextField.setText(flightInformationRegion!!.identifier)

        // A limit of "GND" is shown as "Ground" and any other value is shown as it stands. "UNLTD"
        // is replaced further down.
        firUpperLimit.setText(if(flightInformationRegion!!.firUpperLimit=="GND") "Ground" else flightInformationRegion!!.firUpperLimit)
        uirUpperLimit.setText(if(flightInformationRegion!!.uirUpperLimit=="GND") "Ground" else flightInformationRegion!!.uirUpperLimit)
        uirLowerLimit.setText(if(flightInformationRegion!!.uirLowerLimit=="GND") "Ground" else flightInformationRegion!!.uirLowerLimit)

        titleHighFrequencyCommsTextView = view.findViewById(R.id.high_frequency_title)
        highFrequencyCommsTextView =
            view.findViewById(R.id.high_frequency_communications_list_textview)
        titleVeryHighFrequencyCommsTextView = view.findViewById(R.id.very_high_frequency_title)
        veryHighFrequencyCommsTextView =
            view.findViewById(R.id.very_high_frequency_communications_list_textview)
        titleUltraHighFrequencyCommsTextView =
            view.findViewById(R.id.ultra_high_frequency_title)
        ultraHighFrequencyCommsTextView =
            view.findViewById(R.id.ultra_high_frequency_communications_list_textview)


        // All six frequency views start hidden. setupCommunications shows a band's title and list
        // only when that band has at least one entry.
        titleHighFrequencyCommsTextView.visibility = GONE
        highFrequencyCommsTextView.visibility = GONE
        titleVeryHighFrequencyCommsTextView.visibility = GONE
        veryHighFrequencyCommsTextView.visibility = GONE
        titleUltraHighFrequencyCommsTextView.visibility = GONE
        ultraHighFrequencyCommsTextView.visibility = GONE

        // These checks run after the "GND" mapping and overwrite it, so a limit of "UNLTD" is
        // shown as "Unlimited".
        if (flightInformationRegion!!.firUpperLimit.equals("UNLTD")) {
            firUpperLimit.setText("Unlimited")
        }
        if (flightInformationRegion!!.uirUpperLimit.equals("UNLTD")) {
            uirUpperLimit.setText("Unlimited")
        }
        if (flightInformationRegion!!.uirLowerLimit.equals("UNLTD")) {
            uirLowerLimit.setText("Unlimited")
        }

        // An indicator of "F" shows the single FIR upper limit. Any other value, null included, is
        // treated as a UIR and shows the lower and upper limits.
        if(flightInformationRegion!!.indicator=="F"){
            windowTitle.setText("FIR")
            uirUpperLimit.visibility= GONE
            uirLowerLimit.visibility = GONE
            firUpperLimit.visibility = VISIBLE
        }
        else{
            windowTitle.setText("UIR")
            uirUpperLimit.visibility= VISIBLE
            uirLowerLimit.visibility = VISIBLE
            firUpperLimit.visibility = GONE
        }

        // Whatever subscribes to HideInfoFragmentEvent decides how the panel is hidden.
        closeCrossButton.setOnClickListener {
            EventBus.getDefault().post(HideInfoFragmentEvent())
        }
        return view
    }

    /**
     * Sorts each entry by frequencyUnits into "H", "U" or "V"; entries with any other unit are
     * dropped. The views are lateinit, so this must be called after onCreateView has bound them.
     * For example, two "H" entries build "A, T, F1\nB, T, F2\n", and the trim removes the final
     * newline.
     */
    private fun setupCommunications(communications: List<EnrouteCommunication>) {
        var highFrequencyCommunicationsString = ""
        var ultraHighFrequencyCommunicationsString = ""
        var veryHighFrequencyCommunicationsString = ""
        for (communication in communications) {
            when (communication.frequencyUnits) {
                "H" -> highFrequencyCommunicationsString += createCommunicationString(
                    communication
                )
                "U" -> ultraHighFrequencyCommunicationsString += createCommunicationString(
                    communication
                )
                "V" -> veryHighFrequencyCommunicationsString += createCommunicationString(
                    communication
                )
            }
        }

        // A band with at least one entry shows its title and list. An empty band keeps the hidden
        // state set in onCreateView.
        if (highFrequencyCommunicationsString.length > 0) {
            titleHighFrequencyCommsTextView.visibility = VISIBLE
            highFrequencyCommsTextView.visibility = VISIBLE
            highFrequencyCommsTextView.text = highFrequencyCommunicationsString.trim { it <= ' ' }
        }

        if (veryHighFrequencyCommunicationsString.length > 0) {
            titleVeryHighFrequencyCommsTextView.visibility = VISIBLE
            veryHighFrequencyCommsTextView.visibility = VISIBLE
            veryHighFrequencyCommsTextView.text = veryHighFrequencyCommunicationsString.trim { it <= ' ' }
        }

        if (ultraHighFrequencyCommunicationsString.length > 0) {
            titleUltraHighFrequencyCommsTextView.visibility = VISIBLE
            ultraHighFrequencyCommsTextView.visibility = VISIBLE
            ultraHighFrequencyCommsTextView.text = ultraHighFrequencyCommunicationsString.trim { it <= ' ' }
        }
    }

    /**
     * Builds one newline-terminated line per entry and replaces an empty callsign with "N/A". For
     * example, callsign "", type "T" and display "F" give "N/A, T, F\n".
     */
    private fun createCommunicationString(communication: EnrouteCommunication): String {
        var callsign = if (communication.callsign.isNotEmpty()) communication.callsign else "N/A"
        return "${callsign}, ${communication.communicationType}, ${communication.commFrequencyDisplay}\n"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Writes the current region as JSON so that onCreate can restore it when the fragment is
     * recreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val adapter = Moshi.Builder().build().adapter(FlightInformationRegion::class.java)
        outState.putString(FIR_UIR_KEY, adapter.toJson(flightInformationRegion))
        super.onSaveInstanceState(outState)
    }


    /**
     * Returns true for every event it is given.
     */
    protected fun onTouchEvent(me: MotionEvent): Boolean {
        return true
    }

}
