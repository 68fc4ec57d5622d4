/*
 * Asks the user to confirm clearing the route in a fixed-size dialog that dims the screen behind
 * it. Confirming posts a ClearRouteEvent through EventBus from a background task, then pops the
 * activity's back stack. Cancelling only dismisses the dialog, and no event is sent.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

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
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.ClearRouteEvent

import nl.komponents.kovenant.task

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

class ClearRouteFragment : DialogFragment(), AnkoLogger {

    /**
     * These views are assigned in onCreateView. Reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleTextView: TextView
    lateinit var cancelButton: Button
    lateinit var okButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog?.window?.setLayout(requireActivity().dip(320), requireActivity().dip(250))
            dialog?.window?.attributes?.let { params ->
                params.dimAmount = 0.4f
                params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }
            // The attributes are assigned back so the dim changes made above take effect on the
            // window.
            dialog?.window?.attributes = dialog?.window?.attributes

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.clear_route_popup_fragment, container, false)
        titleTextView = view.findViewById(R.id.clear_route_title)
        cancelButton = view.findViewById(R.id.clear_route_cancel_button)
        okButton = view.findViewById(R.id.clear_route_ok_button)

        titleTextView.text = "Are you sure?"
        okButton.setOnClickListener {
            // The event is posted on a Kovenant worker thread. Subscribers using EventBus's
            // default posting mode therefore run off the main thread, and may run after the back
            // stack pop below.
            task {
                EventBus.getDefault().post(ClearRouteEvent())
            }

            activity?.supportFragmentManager?.popBackStackImmediate()
        }

        // Dismissing here sends no ClearRouteEvent, so the route stays as it is.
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
