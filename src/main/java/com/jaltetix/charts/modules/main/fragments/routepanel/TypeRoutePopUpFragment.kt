/*
 * Shows a dialog where the user edits the current flight's route as text and saves it.
 * onCreateView pre-fills the field from the compact route and wires the buttons, and onStart sizes
 * and dims the window. Save accepts the text only if its end words match the flight's departure
 * and destination airports. It then rebuilds the route panel on a background task and dismisses;
 * otherwise it shows the error and shakes the button until the text is edited.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.jaltetix.charts.R
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.singletons.RuntimeModel
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi
import nl.komponents.kovenant.ui.successUi
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import org.jetbrains.anko.warn

class TypeRoutePopUpFragment : DialogFragment(), AnkoLogger {
    lateinit var cancelButton: Button
    lateinit var saveButton: Button
    lateinit var typeRouteEditText: EditText
    lateinit var errorText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Sizes are in dp, converted to pixels by dip: 500 by 350 on a tablet, 320 by 350
            // otherwise.
            if (RuntimeModel.isTablet(activity!!)) {
                val width = 500
                val height = 350
                dialog.window?.setLayout(requireActivity().dip(width), requireActivity().dip(height))
            } else {
                val width = 320
                val height = 350
                dialog.window?.setLayout(requireActivity().dip(width), requireActivity().dip(height))
            }
            dialog.window?.apply {
                val lp = dialog.window!!.attributes
                lp.dimAmount = 0.4f
                // The flag is OR-ed in so existing window flags are kept.
                lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                attributes = lp
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.type_route_popup, container, false)

        typeRouteEditText = view.findViewById(R.id.type_route_edittext)
        cancelButton = view.findViewById(R.id.type_route_cancel_button)
        saveButton = view.findViewById(R.id.type_route_save_button)
        errorText = view.findViewById(R.id.type_route_error_text)


        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
            }
        })

        saveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (airportsAreValid()) {

                    // Runs off the UI thread, turning slashes back into dashes, so "AAAA/X BBBB"
                    // is passed on as "AAAA-X BBBB".
                    val updateTask = task { CurrentFlight.updateRoutePanelList(
                        typeRouteEditText.text.toString().replace("/","-")
                    )}
                    // These callbacks run on the UI thread, so dismissing and showing a toast are
                    // allowed here.
                    updateTask.successUi {
                        info("updated routepanel from type text fragment")
                        dismiss()
                    }.failUi {
                        warn("could not update routepanel from type text fragment", it)
                        // Once the fragment is detached, context is null and the failure is only
                        // logged.
                        context?.let { ctx -> Toast.makeText(ctx, it.message ?: it.toString(), Toast.LENGTH_LONG).show() }
                    }
                } else {
                    errorText.visibility = View.VISIBLE
                    val shake = AnimationUtils.loadAnimation(activity, R.anim.shake)
                    saveButton.startAnimation(shake)
                }
            }

        })

        typeRouteEditText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(editable: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(searchString: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit clears the error, so it shows only for text that Save has just
                // rejected.
                errorText.visibility = View.GONE
            }


        })

        //Set the current route as text, replacing all the "-" by "/".
        CurrentFlight.createRouteStringFromFlight(CurrentFlight.compactRouteList!!)?.let {
            // The !! above throws if compactRouteList is null, and a null route string leaves the
            // field empty.
            typeRouteEditText.setText(it.replace("-", "/"))
        }
        return view

    }

    /**
     * Checks only the two end words. For "AAAA/01 X BBBB" the text before any "/" gives departure
     * "AAAA" and destination "BBBB". The result is true only if both equal the flight's airports.
     * A single word serves as both ends.
     */
    private fun airportsAreValid(): Boolean {
        val airports = typeRouteEditText.text.toString().trim()

        if (airports.isNullOrBlank()) {
            return false
        }

        // Repeated inner spaces yield empty words, but trim keeps the first and last words
        // non-empty.
        val airportsList = airports.split(" ")

        val departureAirport = if (airportsList.first().contains("/")) airportsList.first().split("/").first() else airportsList.first()

        val destinationAirport = if (airportsList.last().contains("/")) airportsList.last().split("/").first() else airportsList.last()

        if(departureAirport == CurrentFlight.flight.departureAirport && destinationAirport == CurrentFlight.flight.destinationAirport) {
            return true
        } else {
            return false
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }
}
