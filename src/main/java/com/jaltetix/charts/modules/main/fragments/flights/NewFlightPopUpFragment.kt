/*
 * Shows a dialog for creating a flight. It collects an origin, a destination, up to four alternate
 * airports, a name, a chart mode and an optional autoroute with an airway level. Airport fields
 * are checked against the keys of RuntimeModel.airports when they lose focus and again when Save
 * is tapped. A valid form builds a Flight and sends it through ChartsRepo.postFlight on a Kovenant
 * background task. The route is either a plain "ORIGIN DCT DEST" string or one returned by
 * FmsRepo.autoRoute, during which the form is swapped for a loader and brought back by restoreForm
 * on failure. A successful save posts a FlightWasOpenedEvent on EventBus and dismisses the dialog.
 */
package com.jaltetix.charts.modules.main.fragments.flights

import android.app.Activity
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
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.airbnb.lottie.LottieAnimationView
import com.jaltetix.charts.R
import com.jaltetix.charts.events.route.FlightWasOpenedEvent
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.network.repos.ChartsRepo
import com.jaltetix.charts.network.repos.FmsRepo
import com.jaltetix.charts.singletons.RuntimeModel
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView

import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onFocusChange

/**
 * Every lateinit view below is assigned in onCreateView, so touching one before the view is
 * created throws UninitializedPropertyAccessException.
 */
class NewFlightPopUpFragment : DialogFragment(), AnkoLogger {

    ///////////////////////GUI ELEMENTS/////////////////////////////

    lateinit var titleTextView: TextView
    lateinit var cancelButton: Button
    lateinit var saveButton: Button
    /**
     * Hidden until the autoroute path starts; restoreForm cancels and hides it again.
     */
    lateinit var loader: LottieAnimationView
    lateinit var originAirportTextView: MaterialAutoCompleteTextView
    lateinit var destinationAirportTextView: MaterialAutoCompleteTextView
    /**
     * Its hint follows origin and destination as they change, and validateName fills its text from
     * them when it is left blank.
     */
    lateinit var nameTextView: MaterialAutoCompleteTextView
    lateinit var alternative1AirportTextView: MaterialAutoCompleteTextView
    lateinit var alternative2AirportTextView: MaterialAutoCompleteTextView
    lateinit var alternative3AirportTextView: MaterialAutoCompleteTextView
    lateinit var alternative4AirportTextView: MaterialAutoCompleteTextView
    /**
     * When checked, the saved Flight gets chartMode 1; otherwise (ifrButton checked) it gets 0.
     */
    lateinit var caoButton: RadioButton
    lateinit var ifrButton: RadioButton
    lateinit var radioGroup: RadioGroup
    /**
     * When checked, autoRoute is asked for airway type "H"; otherwise lowAirwaysButton gives "L".
     */
    lateinit var highAirwaysButton: RadioButton
    lateinit var lowAirwaysButton: RadioButton
    lateinit var autorouteRadioGroup: RadioGroup
    /**
     * Picks the save path: unchecked posts a direct route right away, checked asks FmsRepo for a
     * route first.
     */
    lateinit var autorouteCheckBox: CheckBox
    lateinit var scrollView: ScrollView
    lateinit var lowerGroup: RelativeLayout
    lateinit var autorouteGroup: LinearLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The window size is set here because the dialog's window exists once onStart runs, which is
     * too late for onCreateView to do it.
     */
    override fun onStart() {
        super.onStart()

        this.dialog?.let {

            // dip converts dp to pixels, so a tablet gets 500×540 dp and anything else 320×430 dp.
            if (RuntimeModel.isTablet(activity!!)) {
                it.window?.setLayout(
                        requireActivity().dip(500),
                        requireActivity().dip(540)
                )
            }
            else {
                it.window?.setLayout(
                        requireActivity().dip(320),
                        requireActivity().dip(430)
                )
            }

            // FLAG_DIM_BEHIND must be set for dimAmount to darken the screen behind the dialog.
            it.window?.attributes?.apply {
                dimAmount = 0.4f
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }

            // Assigning the attributes back calls setAttributes, which applies the changed
            // LayoutParams; editing the returned object alone does not update the window.
            it.window?.attributes = it.window?.attributes

        }
    }

    /**
     * Uses the view's window token, so the view must still be attached for the keyboard to close;
     * flags 0 means no special hide conditions.
     */
    fun hideKeyboardFrom(context: Context, view: View) {
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Clearing focus also fires the field's onFocusChange listener, so pressing Done or Next
     * triggers validation.
     */
    fun fixFocusCrapOfTextView(textView: MaterialAutoCompleteTextView) {
        textView.setOnEditorActionListener { v, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_NEXT -> {
                    // We need this, because something inside the control seems to steal the focus.
                    textView.clearFocus()

                    if (actionId == EditorInfo.IME_ACTION_DONE)
                        hideKeyboardFrom(v.context, v)

                    // Returning false leaves the action unconsumed, so the default IME handling,
                    // such as moving to the next field, still runs.
                    return@setOnEditorActionListener false
                }
                else -> return@setOnEditorActionListener false
            }
        }
    }

    override fun onCreateView(
inflater: LayoutInflater, container: ViewGroup?,
savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment puts the returned view into its own
        // dialog.
        val view = inflater.inflate(R.layout.new_flight_popup_fragment, container, false)


        titleTextView = view.findViewById(R.id.new_flight_title)
        cancelButton = view.findViewById(R.id.new_flight_cancel_button)
        saveButton = view.findViewById(R.id.new_flight_save_button)
        originAirportTextView = view.findViewById(R.id.new_flight_origin_airport_edittext)
        destinationAirportTextView = view.findViewById(R.id.new_flight_destination_airport_edittext)
        alternative1AirportTextView = view.findViewById(R.id.new_flight_alt1_airport_edittext)
        alternative2AirportTextView = view.findViewById(R.id.new_flight_alt2_airport_edittext)
        alternative3AirportTextView = view.findViewById(R.id.new_flight_alt3_airport_edittext)
        alternative4AirportTextView = view.findViewById(R.id.new_flight_alt4_airport_edittext)
        nameTextView = view.findViewById(R.id.new_flight_name_edittext)
        caoButton = view.findViewById(R.id.new_flight_cao_radio_button)
        ifrButton = view.findViewById(R.id.new_flight_ifr_radio_button)
        radioGroup = view.findViewById(R.id.new_flight_radio_group)
        highAirwaysButton = view.findViewById(R.id.new_flight_high_airways_button)
        lowAirwaysButton = view.findViewById(R.id.new_flight_low_airways_button)
        autorouteRadioGroup = view.findViewById(R.id.new_flight_autoroute_radio_group)
        autorouteCheckBox = view.findViewById(R.id.new_flight_autoroute_checkbox)
        scrollView = view.findViewById(R.id.new_flight_scrollview)
        loader = view.findViewById(R.id.autoroute_loader_anim)
        lowerGroup = view.findViewById(R.id.lower_group)
        autorouteGroup = view.findViewById(R.id.autoroute_group)

        // One adapter instance feeds suggestions to all six airport fields.
        val adapter = AutoCompleteAdapter(this.activity!!)

        val ctrls = arrayOf(
                originAirportTextView,
                destinationAirportTextView,
                alternative1AirportTextView,
                alternative2AirportTextView,
                alternative3AirportTextView,
                alternative4AirportTextView
            )

        ctrls.forEach {
            // Threshold 1 shows suggestions after the first typed character.
            it.threshold = 1
            it.setAdapter(adapter)
            // Assigning the array replaces any filters set in the layout, so typed letters become
            // upper case.
            it.filters = arrayOf(InputFilter.AllCaps())
            fixFocusCrapOfTextView(it)
        }

        // The name field gets the editor-action handling, but no adapter and no caps filter.
        fixFocusCrapOfTextView(nameTextView)

        // Leaving the field validates it, and entering it clears its error. The name hint is then
        // refreshed, e.g. origin "LFPG" and destination "EGLL" give "LFPG – EGLL".
        originAirportTextView.onFocusChange { v, hasFocus ->
            if (!hasFocus) {
                validateAirport(originAirportTextView, "origin")
            }
            else (v as MaterialAutoCompleteTextView).error = null

            if (!destinationAirportTextView.text.isNullOrBlank()) nameTextView.hint = originAirportTextView.text.toString().toUpperCase() + " – " + destinationAirportTextView.text.toString().toUpperCase()
        }

        destinationAirportTextView.onFocusChange { v, hasFocus ->
            if (!hasFocus) {
                validateAirport(destinationAirportTextView, "destination")
            }
            else (v as MaterialAutoCompleteTextView).error = null

            if (!originAirportTextView.text.isNullOrBlank()) nameTextView.hint = originAirportTextView.text.toString().toUpperCase() + " – " + destinationAirportTextView.text.toString().toUpperCase()
        }

        // Alternates are optional: a blank one passes validation, and only a non-blank unknown
        // code sets an error.
        alternative1AirportTextView.onFocusChange { v, hasFocus ->
            if (!hasFocus) {
                validateAlternateAirport(alternative1AirportTextView)
            }
            else (v as MaterialAutoCompleteTextView).error = null
        }

        alternative2AirportTextView.onFocusChange { v, hasFocus ->
            if (!hasFocus) {
               validateAlternateAirport(alternative2AirportTextView)
            }
            else (v as MaterialAutoCompleteTextView).error = null
        }

        alternative3AirportTextView.onFocusChange { v, hasFocus ->
            if (!hasFocus) {
                validateAlternateAirport(alternative3AirportTextView)
            }
            else (v as MaterialAutoCompleteTextView).error = null
        }

        alternative4AirportTextView.onFocusChange { v, hasFocus ->
            if (!hasFocus) {
                validateAlternateAirport(alternative4AirportTextView)
            }
            else (v as MaterialAutoCompleteTextView).error = null
        }

        // validateName never fails; leaving the field blank fills it from origin and destination.
        nameTextView.onFocusChange { v, hasFocus ->
            if (!hasFocus) {
                validateName(nameTextView)
            }
            else (v as MaterialAutoCompleteTextView).error = null
        }

        // RadioGroup handles which button is checked; these listeners only recolour the text to
        // mark the selected one.
        caoButton.setOnClickListener {
            (it as RadioButton).setTextColor(ContextCompat.getColor(activity!!, R.color.selection_color))
            ifrButton.setTextColor(ContextCompat.getColor(activity!!, R.color.grey))
        }

        ifrButton.setOnClickListener {
            (it as RadioButton).setTextColor(ContextCompat.getColor(activity!!, R.color.selection_color))
            caoButton.setTextColor(ContextCompat.getColor(activity!!, R.color.grey))
        }

        highAirwaysButton.setOnClickListener {
            (it as RadioButton).setTextColor(ContextCompat.getColor(activity!!, R.color.selection_color))
            lowAirwaysButton.setTextColor(ContextCompat.getColor(activity!!, R.color.grey))
        }

        lowAirwaysButton.setOnClickListener {
            (it as RadioButton).setTextColor(ContextCompat.getColor(activity!!, R.color.selection_color))
            highAirwaysButton.setTextColor(ContextCompat.getColor(activity!!, R.color.grey))
        }

        // The airway choice is only shown while autoroute is ticked.
        autorouteCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                autorouteRadioGroup.visibility = View.VISIBLE
            } else {
                autorouteRadioGroup.visibility = View.GONE
            }
        }

        // callOnClick runs only the click listener to set the colours, not performClick, so the
        // checked state is set separately on the next line.
        highAirwaysButton.callOnClick()
        highAirwaysButton.isChecked = true

        caoButton.callOnClick()
        caoButton.isChecked = true

        // restoreForm sets this same title when the form comes back.
        titleTextView.text = "Create new flight"

        cancelButton.setOnClickListener {
            this.dismiss()
        }

        saveButton.setOnClickListener {
            // `and` is the non-short-circuit Boolean infix, so one false result does not skip the
            // later validators.
            var success = true

            // Every validator runs so that all fields show their errors.
            success = success and validateAirport(originAirportTextView, "origin")

            success = success and validateAirport(destinationAirportTextView, "destination")

            success = success and validateAlternateAirport(alternative1AirportTextView)

            success = success and validateAlternateAirport(alternative2AirportTextView)

            success = success and validateAlternateAirport(alternative3AirportTextView)

            success = success and validateAlternateAirport(alternative4AirportTextView)

            // This always returns true but runs before nameString is read, so a blank name is
            // replaced by "ORIGIN – DEST" in time to be saved.
            success = success and validateName(nameTextView)

            if (success) {
                // Alternates keep field order and skip blank fields, e.g. alt1 blank and alt2
                // "LFPO" give ["LFPO"].
                val alternates = ArrayList<String>()

                val originString = originAirportTextView.text.toString().trim()
                val destinationString = destinationAirportTextView.text.toString().trim()
                val nameString = nameTextView.text.toString().trim()

                if (!alternative1AirportTextView.text.isNullOrBlank())
                    alternates.add(alternative1AirportTextView.text.toString().trim())
                if (!alternative2AirportTextView.text.isNullOrBlank())
                    alternates.add(alternative2AirportTextView.text.toString().trim())
                if (!alternative3AirportTextView.text.isNullOrBlank())
                    alternates.add(alternative3AirportTextView.text.toString().trim())
                if (!alternative4AirportTextView.text.isNullOrBlank())
                    alternates.add(alternative4AirportTextView.text.toString().trim())

                // Save is disabled while the request runs so a second tap cannot post twice, and
                // failUi enables it again.
                if (!autorouteCheckBox.isChecked) {
                    saveButton.isEnabled = false
                    task {
                        // The direct route joins the codes with DCT, e.g. "LFPG DCT EGLL"; the id
                        // and timestamps are null for a new flight.
                        Flight(
                                routeString = originString + " " + "DCT" + " " + destinationString,
                                departureAirport = originString,
                                destinationAirport = destinationString,
                                name = nameString,
                                id = null, userId = null, created = null, modified = null,
                                cycle = RuntimeModel.cycle,
                                alternateAirports = alternates,
                                chartMode = when(caoButton.isChecked) {
                                    true -> 1
                                    false -> 0
                                }

                        ).let {
                            ChartsRepo.postFlight(it)
                        }
                    } successUi {
                        // postFlight's result is null-checked; a null result still dismisses the
                        // dialog, just without opening the flight.
                        if (it != null) {
                            EventBus.getDefault().post(FlightWasOpenedEvent(it))
                        }

                        dismiss()
                    } failUi {
                        saveButton.isEnabled = true
                    }
                }
                else {
                    // Hides the whole form so the loader is all that shows while the route is
                    // generated.
                    autorouteGroup.visibility = View.GONE
                    scrollView.visibility = View.GONE
                    lowerGroup.visibility = View.GONE
                    cancelButton.visibility = View.GONE
                    saveButton.visibility = View.GONE

                    loader.visibility = View.VISIBLE
                    loader.playAnimation()

                    titleTextView.text = "Generating route..."

                    val airwaysType = when(highAirwaysButton.isChecked) {
                        true -> "H"
                        false -> "L"
                    }

                    task {
                        // FmsRepo.autoRoute runs off the UI thread, while successUi and failUi run
                        // on it.
                        FmsRepo.autoRoute(originString, destinationString, airwaysType)
                    } successUi {
                        // A null route restores the form. Otherwise the returned route string
                        // replaces the DCT route in a second task that posts the flight.
                        if (it == null) restoreForm() else task {
                            Flight(
                                    routeString = it!!,
                                    departureAirport = originString,
                                    destinationAirport = destinationString,
                                    name = nameString,
                                    id = null, userId = null, created = null, modified = null,
                                    cycle = RuntimeModel.cycle,
                                    alternateAirports = alternates,
                                    chartMode = when(caoButton.isChecked) {
                                        true -> 1
                                        false -> 0
                                    }

                            ).let {
                                ChartsRepo.postFlight(it)
                            }
                        } successUi {
                            if (it != null) {
                                EventBus.getDefault().post(FlightWasOpenedEvent(it))
                            }

                            dismiss()
                        } failUi {
                            // A failure while posting and a failure while routing both end in
                            // restoreForm, so the user can edit and try again.
                            restoreForm()
                        }
                    } failUi {
                        restoreForm()
                    }
                }
            }
            else {
                // On invalid input nothing is posted; the shake only draws attention, and the
                // field errors say what is wrong.
                val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
                saveButton.startAnimation(shake)

            }
        }

        return view
    }

    /**
     * The function name fills the message, e.g. "origin" gives "You must enter an origin airport."
     * Non-blank text is upper-cased before being looked up among the airport keys.
     */
    fun validateAirport(airport: MaterialAutoCompleteTextView, function: String): Boolean {
        if (airport.text.isNullOrBlank()) {
            airport.error = "You must enter an $function airport."
            return false
        }
        else {
            if (!RuntimeModel.airports.keys.contains(airport.text.toString().toUpperCase())) {
                airport.error = "Please enter a valid ICAO code."
                return false
            }
        }

        return true
    }

    /**
     * Returns true for blank text. It never clears an error itself; focusing the field does that.
     */
    fun validateAlternateAirport(airport: MaterialAutoCompleteTextView): Boolean {
        if (!airport.text.isNullOrBlank()) {
            if (!RuntimeModel.airports.keys.contains(airport.text.toString().toUpperCase())) {
                airport.error = "Please enter a valid ICAO code."
                return false
            }
        }

        return true
    }

    /**
     * Writes into nameTextView, whatever field is passed, using the upper-cased origin and
     * destination text. It always returns true.
     */
    fun validateName(airport: MaterialAutoCompleteTextView): Boolean {
        if (airport.text.isNullOrBlank()) {
            nameTextView.setText(originAirportTextView.text.toString().toUpperCase() + " – " + destinationAirportTextView.text.toString().toUpperCase())
        }
        return true
    }

    /**
     * Reverses the hiding done when autoroute starts and resets the title. Save was never disabled
     * on that path, so it is not re-enabled here.
     */
    private fun restoreForm() {
        loader.cancelAnimation()
        loader.visibility = View.GONE
        autorouteGroup.visibility = View.VISIBLE
        scrollView.visibility = View.VISIBLE
        lowerGroup.visibility = View.VISIBLE
        cancelButton.visibility = View.VISIBLE
        saveButton.visibility = View.VISIBLE
        titleTextView.text = "Create new flight"
    }

    /**
     * Only delegates to the superclass, as onDetach does below.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

}
