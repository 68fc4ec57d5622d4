/*
 * Shows a dialog that edits the current flight held in CurrentFlight, then saves it in the
 * background. onCreateView loads the flight's name, its first four alternate airports and its
 * chart mode into the form. Fields are checked when they lose focus and again on save. A valid
 * save writes the values back into CurrentFlight.flight and refreshes the pinboard. A Kovenant
 * task then reloads charts for the chosen mode and calls ChartsRepo.updateFlight, dismissing on
 * success or showing a toast on failure.
 */
package com.jaltetix.charts.modules.main.fragments.flights

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.jaltetix.charts.R
import com.jaltetix.charts.modules.main.MainActivity
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.singletons.ChartMode
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.RuntimeModel
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onFocusChange

class EditFlightFragment : DialogFragment(), AnkoLogger {
    /**
     * These lateinit views are assigned only in onCreateView, so reading them before the view is
     * inflated throws.
     */
    lateinit var titleTextView: TextView
    lateinit var cancelButton: Button
    lateinit var saveButton  : Button

    lateinit var alternative1AirportTextView: MaterialAutoCompleteTextView
    lateinit var alternative2AirportTextView: MaterialAutoCompleteTextView
    lateinit var alternative3AirportTextView: MaterialAutoCompleteTextView
    lateinit var alternative4AirportTextView: MaterialAutoCompleteTextView
    lateinit var nameTextView           : MaterialAutoCompleteTextView

    lateinit var caoButton: RadioButton
    lateinit var ifrButton: RadioButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // The 500 by 540 size is in dp, converted to pixels with dip. It is set in onStart
            // because the dialog window exists by then.
            window?.setLayout(requireActivity().dip(500), requireActivity().dip(540))

            // The attributes object is changed and then assigned back to the window, so the 0.4
            // dim behind the dialog takes effect.
            window?.attributes?.apply {
                dimAmount = 0.4f
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                window?.attributes = this
            }
        }
    }

    fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * On Done or Next the field loses focus, which runs its focus listener and so its validation.
     * Done also hides the keyboard. Returning false leaves the action unconsumed, so the default
     * handling, such as moving to the next field, still happens.
     */
    fun fixFocusCrapOfTextView(textView: MaterialAutoCompleteTextView) {
        textView.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                textView.clearFocus()
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboardFrom(v!!.context, v)
                }
            }

            return@setOnEditorActionListener false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.edit_flight_popup_fragment, container, false)

        titleTextView = view.findViewById(R.id.new_flight_title)
        cancelButton = view.findViewById(R.id.new_flight_cancel_button)
        saveButton = view.findViewById(R.id.new_flight_save_button)
        alternative1AirportTextView = view.findViewById(R.id.new_flight_alt1_airport_edittext)
        alternative2AirportTextView = view.findViewById(R.id.new_flight_alt2_airport_edittext)
        alternative3AirportTextView = view.findViewById(R.id.new_flight_alt3_airport_edittext)
        alternative4AirportTextView = view.findViewById(R.id.new_flight_alt4_airport_edittext)
        nameTextView = view.findViewById(R.id.new_flight_name_edittext)

        caoButton = view.findViewById(R.id.new_flight_cao_radio_button)
        ifrButton = view.findViewById(R.id.new_flight_ifr_radio_button)

        // Text view validation
        val adapter = AutoCompleteAdapter(activity!!)
        // The list order links index i to stored alternate airport i when the form is filled
        // below.
        val airports = listOf(alternative1AirportTextView, alternative2AirportTextView, alternative3AirportTextView, alternative4AirportTextView)

        airports.forEach {
            // Suggestions from the shared adapter appear after the first typed character.
            it.threshold = 1
            it.setAdapter(adapter)
            // Assigning this array replaces any input filters already set on the field with a
            // single upper-case filter.
            it.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
            fixFocusCrapOfTextView(it)
        }

        fixFocusCrapOfTextView(nameTextView)

        // Gaining focus clears an old error, and losing focus re-validates, so an error appears as
        // the user leaves the field.
        alternative1AirportTextView.onFocusChange { v, hasFocus ->
            if (hasFocus) {
                (v as MaterialAutoCompleteTextView).error = null
            }
            else {
                validateAlternateAirport(alternative1AirportTextView)
            }
        }

        alternative2AirportTextView.onFocusChange { v, hasFocus ->
            if (hasFocus) {
                (v as MaterialAutoCompleteTextView).error = null
            }
            else {
                validateAlternateAirport(alternative2AirportTextView)
            }
        }

        alternative3AirportTextView.onFocusChange { v, hasFocus ->
            if (hasFocus) {
                (v as MaterialAutoCompleteTextView).error = null
            }
            else {
                validateAlternateAirport(alternative3AirportTextView)
            }
        }

        alternative4AirportTextView.onFocusChange { v, hasFocus ->
            if (hasFocus) {
                (v as MaterialAutoCompleteTextView).error = null
            }
            else {
                validateAlternateAirport(alternative4AirportTextView)
            }
        }

        nameTextView.onFocusChange { v, hasFocus ->
            if (hasFocus) {
                (v as MaterialAutoCompleteTextView).error = null
            }
            else {
                validateName(nameTextView)
            }
        }

        // Radio button stuff

        caoButton.setOnClickListener {
            (it as RadioButton).setTextColor(ContextCompat.getColor(activity!!, R.color.selection_color))
            (ifrButton as TextView).setTextColor(ContextCompat.getColor(activity!!, R.color.grey))
        }

        ifrButton.setOnClickListener {
            (it as RadioButton).setTextColor(ContextCompat.getColor(activity!!, R.color.selection_color))
            (caoButton as TextView).setTextColor(ContextCompat.getColor(activity!!, R.color.grey))
        }

        // Chart mode 0 is shown as IFR and any other value as CAO, matching how save writes 1 for
        // CAO and 0 otherwise. callOnClick only runs the listener that sets the colours, so
        // isChecked is set separately.
        if (CurrentFlight.flight.chartMode == 0) {
            ifrButton.callOnClick()
            ifrButton.isChecked = true
        }
        else {
            caoButton.callOnClick()
            caoButton.isChecked = true
        }

        nameTextView.setText(CurrentFlight.flight.name)

        // Only four fields exist, so at most the first four stored alternates are shown. For
        // example, with six stored, indices 0 to 3 are filled and the loop breaks at 4. Saving
        // then keeps only those four.
        if (CurrentFlight.flight.alternateAirports.isNotEmpty()) {
            for (i in 0 until CurrentFlight.flight.alternateAirports.size) {
                if (i == 4) {
                    break
                }

                airports[i].setText(CurrentFlight.flight.alternateAirports[i])
            }
        }

        titleTextView.text = "Edit flight"

        cancelButton.setOnClickListener {
            dismiss()
        }

        saveButton.setOnClickListener {
            // Kotlin's infix and does not short-circuit, so every validator runs and marks its own
            // field, not just the first invalid one.
            var isValid = true
            isValid = isValid and validateAlternateAirport(alternative1AirportTextView)
            isValid = isValid and validateAlternateAirport(alternative2AirportTextView)
            isValid = isValid and validateAlternateAirport(alternative3AirportTextView)
            isValid = isValid and validateAlternateAirport(alternative4AirportTextView)
            isValid = isValid and validateName(nameTextView)

            if (isValid) {
                val alternateAirports = arrayListOf<String>()
                val name = nameTextView.text.toString().trim()

                // Blank fields are skipped, so gaps close up. For example, empty first and third
                // fields with EGLL and LFPG in the second and fourth give the list EGLL, LFPG.
                if (!alternative1AirportTextView.text.toString().isBlank()) alternateAirports.add(alternative1AirportTextView.text.toString().trim())
                if (!alternative2AirportTextView.text.toString().isBlank()) alternateAirports.add(alternative2AirportTextView.text.toString().trim())
                if (!alternative3AirportTextView.text.toString().isBlank()) alternateAirports.add(alternative3AirportTextView.text.toString().trim())
                if (!alternative4AirportTextView.text.toString().isBlank()) alternateAirports.add(alternative4AirportTextView.text.toString().trim())

                // Update the current flight
                val flight = CurrentFlight.flight
                // The in-memory flight is changed before the background save starts. The failure
                // branch only shows a toast, so these values stay changed whatever the outcome.
                flight.name = name
                flight.cycle = RuntimeModel.cycle
                flight.chartMode = if (caoButton.isChecked) 1 else 0
                flight.alternateAirports = alternateAirports

                // With no pinboard, the safe call skips the update. The cast needs the host
                // activity to be MainActivity.
                CurrentFlight.pinboard?.alternateIcaos = alternateAirports
                (activity!! as MainActivity).pinboardFragment.updatePinboard()

                // The block runs off the UI thread. An exception from any step in it goes to
                // failUi, and successUi and failUi run back on the UI thread.
                task { // Async out of UI thread
                    // The global chart mode is set before the chart lookups, because both lookups
                    // take it as an argument.
                    RuntimeModel.chartMode = if (caoButton.isChecked) ChartMode.CAO else ChartMode.STANDARD

                    // Departure and destination charts are loaded again for the new mode before
                    // the flight is sent with updateFlight.
                    CurrentFlight.departureCharts = ChartsRepo.getChartsForAirportIcaoCao(
                            CurrentFlight.flight.departureAirport,
                            RuntimeModel.chartMode)

                    CurrentFlight.destinationCharts = ChartsRepo.getChartsForAirportIcaoCao(
                            CurrentFlight.flight.destinationAirport,
                            RuntimeModel.chartMode)

                    ChartsRepo.updateFlight(CurrentFlight.flight)
                } successUi {
                    // Back to UI
                    dismiss()
                } failUi {
                    // If the fragment has been detached by the time the task fails, context is
                    // null and no toast is shown.
                    context?.let { ctx ->
                        Toast.makeText(ctx, "Could not save the flight. Please try again.", Toast.LENGTH_LONG).show()
                    }
                }
            }
            else {
                // Set the button to shake
                val shakeAnimation = AnimationUtils.loadAnimation(activity, R.anim.shake)
                // The validators have already set field errors, so the shake only signals that the
                // save was refused.
                saveButton.startAnimation(shakeAnimation)
            }
        }

        return view
    }

    /**
     * Validation function for the airport tag edit texts.
     * If they do contain an ICAO code, it'll check if it's a valid one and set an error if not.
     */
    fun validateAlternateAirport(airport: MaterialAutoCompleteTextView): Boolean {
        // An empty or whitespace-only field counts as valid. Otherwise the trimmed, upper-cased
        // text must be a key of RuntimeModel.airports. For example, " egll " is checked as EGLL.
        if (!airport.text.toString().isBlank()) {
            if (RuntimeModel.airports.keys.contains(airport.text.toString().trim().toUpperCase()).not()) {
                airport.error = "Please enter a valid ICAO code."
                return false
            }
        }

        return true
    }

    /**
     * Validation function for the name.
     * Basically just make sure it's not blank.
     */
    fun validateName(airport: MaterialAutoCompleteTextView) : Boolean {
        // Text made only of whitespace also counts as blank here. The parameter is the name field,
        // despite being called airport.
        if (airport.text.isBlank()) {
            airport.error = "You must give your flight a name."
            return false
        }

        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }
}
