/*
 * A dialog that takes a fix identifier and posts it on the default EventBus as an
 * InsertDummyFixEvent, together with the index field, then closes itself. Cancel closes the dialog
 * without posting anything. The views are looked up in onCreateView, and the listeners and input
 * filter are attached there. A text watcher then enables Add, at full opacity, only while the
 * field holds non-blank text. onStart sizes the window and dims the screen behind it.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button

import androidx.fragment.app.DialogFragment

import com.jaltetix.charts.R
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.InsertDummyFixEvent
import com.rengwuxian.materialedittext.MaterialEditText

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

class InsertFixPopUpFragment : DialogFragment(), AnkoLogger {
    lateinit var insertIdentTextView: MaterialEditText
    lateinit var cancelButton: Button
    lateinit var addButton: Button

    /**
     * Sent unchanged with every Add event; nothing in this class changes it from 1.
     */
    var index = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { dialog ->
            dialog.window?.setLayout(requireActivity().dip(400), requireActivity().dip(150))
            val window = dialog.window
            val windowParams = window?.attributes
            windowParams?.dimAmount = 0.40f
            if (windowParams != null) {
                // OR-ing keeps the flags already set, and dimAmount only has an effect while
                // FLAG_DIM_BEHIND is on.
                windowParams.flags = windowParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }
            // The changed attributes are written back so the window applies them; if the window is
            // null nothing happens.
            window?.attributes = windowParams
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.insert_fix_popup, container, false).also {
        insertIdentTextView = it.findViewById(R.id.insert_ident_textview)
        cancelButton = it.findViewById(R.id.insert_ident_cancel_button)
        addButton = it.findViewById(R.id.insert_ident_add_button)

        cancelButton.setOnClickListener {
            dismiss()
        }

        addButton.setOnClickListener {
            // The event is posted before dismiss, and the text is uppercased with the default
            // locale.
            EventBus.getDefault().post(InsertDummyFixEvent(insertIdentTextView.text.toString().toUpperCase(), index))
            dismiss()
        }

        // Assigning this array replaces any input filters the layout set, so typed letters show in
        // capitals.
        insertIdentTextView.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        insertIdentTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Runs on every edit, and whitespace-only text counts as blank, so "  " disables Add.
            // Before the first edit, the button keeps its state from the layout.
            override fun onTextChanged(searchString: CharSequence?, start: Int, before: Int, count: Int) {
                searchString?.let {
                    if (it.isBlank()) {
                        addButton.isEnabled = false
                        addButton.alpha = 0.5f
                    } else {
                        addButton.isEnabled = true
                        addButton.alpha = 1f
                    }
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }
}
