/*
 * Shows a dialog where the user picks high or low airways and requests an automatic route between
 * the current flight's departure and destination airports. The chosen level lives in `level`,
 * which the two radio button listeners set and the route button reads. Pressing that button hides
 * the choice controls, blocks dismissal and runs FmsRepo.autoRoute on a background task. The
 * success and failure callbacks run on the UI thread; both allow dismissal again and show the OK
 * button, and a non-null success result goes to CurrentFlight.updateRoutePanelList. Window size
 * and dimming are applied in onStart, once the dialog exists.
 */
package com.jaltetix.charts.modules.main.fragments.autoroute

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.airbnb.lottie.LottieAnimationView
import com.jaltetix.charts.R
import com.jaltetix.charts.singletons.RuntimeModel
import com.jaltetix.charts.network.repos.FmsRepo
import com.jaltetix.charts.singletons.CurrentFlight

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import org.jetbrains.anko.textColor

import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi

class AutoRoutePopUpFragment: DialogFragment(), AnkoLogger{

    lateinit var lowAirwaysRadioButton: RadioButton
    lateinit var highAirwaysRadioButton: RadioButton
    lateinit var disclaimerTextView: TextView
    lateinit var radioGroup: RadioGroup
    lateinit var cancelButton: Button
    lateinit var autoRouteButton: Button
    lateinit var okButton: Button
    lateinit var statusText: TextView
    lateinit var loaderAnim: LottieAnimationView

    /**
     * Holds "H" or "L"; the default "H" matches the high button being selected in onCreateView.
     */
    var level = "H"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        // Tablets get a 500dp-wide window and other devices 320dp, both 250dp tall; dip turns
        // these into pixels for the screen density.
        dialog?.apply {
            if(RuntimeModel.isTablet(activity!!)){
                window?.setLayout(requireActivity().dip(500), requireActivity().dip(250))
            } else {
                window?.setLayout(requireActivity().dip(320), requireActivity().dip(250))
            }

            // Dims the activity behind the dialog to 40%. The dimAmount only takes effect with
            // FLAG_DIM_BEHIND set, and assigning the attributes back applies both.
            val params: WindowManager.LayoutParams? = window?.attributes
            params?.dimAmount = 0.4f
            if (params != null) params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window?.attributes = params
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.autoroute_popup_fragment, container, false)

        lowAirwaysRadioButton = view.findViewById(R.id.autoroute_low_airways_radiobutton)
        highAirwaysRadioButton = view.findViewById(R.id.autoroute_high_airways_radiobutton)
        disclaimerTextView = view.findViewById(R.id.autoroute_disclaimer_textview)
        radioGroup = view.findViewById(R.id.autoroute_radio_group)
        cancelButton = view.findViewById(R.id.autoroute_cancel_button)
        autoRouteButton = view.findViewById(R.id.autoroute_button)
        okButton = view.findViewById(R.id.autoroute_ok_button)
        statusText = view.findViewById(R.id.autoroute_status_textview)
        loaderAnim = view.findViewById(R.id.autoroute_loader_anim)

        // The loader is hidden through transparency rather than visibility, so it keeps its layout
        // space until the request sets alpha to 1.
        loaderAnim.alpha = 0f

        // Each airway listener highlights its own button, greys the other and records the level.
        highAirwaysRadioButton.setOnClickListener {
            (it as RadioButton).textColor = ContextCompat.getColor(activity!!, R.color.selection_color)
            lowAirwaysRadioButton.textColor = ContextCompat.getColor(activity!!, R.color.grey)
            level = "H"
        }

        lowAirwaysRadioButton.setOnClickListener {
            (it as RadioButton).textColor = ContextCompat.getColor(activity!!, R.color.selection_color)
            highAirwaysRadioButton.textColor = ContextCompat.getColor(activity!!, R.color.grey)
            level = "L"
        }

        //set initial state
        highAirwaysRadioButton.callOnClick()
        // callOnClick only runs the listener's colouring and level setting, so the checked state
        // is set separately.
        highAirwaysRadioButton.isChecked = true

        cancelButton.setOnClickListener {
            dismiss()
        }

        autoRouteButton.setOnClickListener {
            // Blocks back-press and outside-tap dismissal while the request runs; both callbacks
            // turn it back on.
            isCancelable = false
            cancelButton.visibility = View.GONE
            autoRouteButton.visibility = View.GONE
            radioGroup.visibility = View.GONE
            disclaimerTextView.visibility = View.GONE

            loaderAnim.alpha = 1f
            loaderAnim.playAnimation()
            statusText.text = "Generating route..."

            // The airports are read from CurrentFlight when the button is pressed. successUi and
            // failUi run on the main thread, so they can update the views.
            task { FmsRepo.autoRoute(CurrentFlight.flight.departureAirport, CurrentFlight.flight.destinationAirport, level) }.successUi {
                info("we autorouted and got back this: $it")
                loaderAnim.cancelAnimation()

                // Replaces the looping loader with a one-shot finished animation at half speed.
                loaderAnim.setAnimation(R.raw.finished_loading)
                loaderAnim.loop(false)
                loaderAnim.speed = 0.5f
                loaderAnim.playAnimation()
                statusText.text = "Autorouting complete"

                isCancelable = true
                okButton.visibility = View.VISIBLE
                // A null result skips the route panel update, but the status still reads complete.
                it?.let { CurrentFlight.updateRoutePanelList(it) }
            }.failUi {
                info("autoroute failed: $it")
                loaderAnim.cancelAnimation()
                // On failure the loader is made transparent again instead of showing the finished
                // animation.
                loaderAnim.alpha = 0f
                statusText.text = "Autorouting failed"

                isCancelable = true
                okButton.visibility = View.VISIBLE
            }
        }

        okButton.setOnClickListener {
            dismiss()
        }

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }
}
