/*
 * Shows a dialog that asks how to create a new flight: through SimBrief or by hand. onStart sizes
 * the window to 320 by 250 dp and dims what lies behind it. Each creation button posts its event
 * on the default EventBus from a Kovenant task, then immediately pops the activity's back stack.
 * Cancel only dismisses the dialog.
 */
package com.jaltetix.charts.modules.main.fragments.flights

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.jaltetix.charts.R
import com.jaltetix.charts.events.route.ShowSimBriefEvent

import nl.komponents.kovenant.task

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

class NewFlightStartPopUpFragment : DialogFragment(), AnkoLogger {

    /**
     * Assigned in onCreateView, so these views must not be used before the view exists.
     */
    lateinit var titleTextView: TextView
    lateinit var cancelButton: Button
    lateinit var simbriefButton: Button
    lateinit var manualButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // dip converts density-independent pixels into pixels for the current screen.
            window?.setLayout(requireActivity().dip(320),requireActivity().dip(250))

            // Sets a dim amount of 0.4, adds FLAG_DIM_BEHIND so the dimming takes effect, then
            // assigns the attributes back to the window so it applies them.
            window?.attributes?.apply {
                dimAmount = 0.4f
            }?.apply {
                flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }?.also {
                window?.attributes = it
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.create_flight_popup_fragment, container, false)
        titleTextView = view.findViewById(R.id.create_flight_title)
        cancelButton = view.findViewById(R.id.create_flight_cancel_button)
        simbriefButton = view.findViewById(R.id.create_flight_simbrief_button)
        manualButton = view.findViewById(R.id.create_flight_manual_button)

        titleTextView.text = "Create new flight"

        simbriefButton.setOnClickListener {
            // The event is posted from a Kovenant task, not directly on the click's thread, so the
            // pop below may run before subscribers receive it.
            task {
                EventBus.getDefault().post(ShowSimBriefEvent())
            }
            // This closes the dialog by popping the activity's back stack, unlike cancel, which
            // calls dismiss.
            activity?.supportFragmentManager?.popBackStackImmediate()
        }
        manualButton.setOnClickListener {
            task {
                EventBus.getDefault().post(ShowFlightMakerEvent())
            }
            activity?.supportFragmentManager?.popBackStackImmediate()
        }
        cancelButton.setOnClickListener {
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
