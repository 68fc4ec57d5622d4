/*
 * Shows a small, non-dimming popup that lists alternate airports and is placed near a point on
 * screen. Callers set alternateList, x and y before the dialog is shown. onStart then sizes and
 * positions the window from x and y. onCreateView builds the list adapter from alternateList and
 * wires the two buttons. Edit posts an EditCurrentFlightEvent through EventBus from a Kovenant
 * background task and pops the activity's back stack, while close only dismisses the dialog.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaltetix.charts.R
import com.jaltetix.charts.models.charts.ChartAirport

import nl.komponents.kovenant.task

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip
import com.jaltetix.charts.events.route.EditCurrentFlightEvent

class AlternatesFragment : DialogFragment(), AnkoLogger {

    private lateinit var alternatesAdapter: AlternatesAdapter
    var alternateList: List<ChartAirport>? = null
    private lateinit var editButton : TextView
    private lateinit var closeButton : TextView
    private lateinit var noFavoritesTextView : TextView
    private lateinit var resultListView : RecyclerView
    /**
     * Anchor point in pixels, read in onStart. The window's top-left corner lands at (x - 140dp, y
     * + 30dp). For example, at density 2 with x = 500, the left edge is 500 - 280 = 220 px.
     */
    var x: Int = 0
    var y: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog

        if (dialog != null) {
            // The size is fixed at 320 by 250 dp, whatever the content.
            dialog?.window?.setLayout(requireActivity().dip(320), requireActivity().dip(250))
            dialog?.window?.attributes?.let { params ->
                params.dimAmount = 0.0f
                params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }
            // TOP|LEFT gravity makes params.x and params.y offsets from the top-left corner
            // instead of from the centre.
            dialog?.window?.setGravity(Gravity.TOP or Gravity.LEFT)
            dialog?.window?.attributes?.let { params ->
                params.x = x - requireActivity().dip(140)
            }
            dialog?.window?.attributes?.let { params ->
                params.y = y + requireActivity().dip(30)
            }
            // The let blocks only change the attributes object, and assigning it back applies
            // those changes to the window.
            dialog?.window?.attributes = dialog?.window?.attributes
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.alternates_fragment, container, false)
        editButton = view.findViewById(R.id.favorites_fragment_edit_button)
        closeButton = view.findViewById(R.id.favorites_fragment_closebutton)

        closeButton.setOnClickListener{
            dismiss()
        }

        editButton.setOnClickListener{
            // Posting inside a task runs it off the main thread, so the pop below does not wait
            // for the event to be posted.
            task {
                EventBus.getDefault().post(EditCurrentFlightEvent())
            }

            // This pops the activity's back stack synchronously rather than calling dismiss().
            activity?.supportFragmentManager?.popBackStackImmediate()
        }

        noFavoritesTextView = view.findViewById(R.id.favorites_no_favorites_textview)
        resultListView = view.findViewById(R.id.geo_search_fragment_list)

        // Display items in RecyclerView
        resultListView.layoutManager = LinearLayoutManager(view.context)
        // alternateList should be set before the view is created; if it is null, an empty list is shown.
        alternatesAdapter = AlternatesAdapter(view.context, alternateList.orEmpty(),  AlternatesAdapter.FavoritesOnItemClickListener(), noFavoritesTextView)
        resultListView.adapter = alternatesAdapter

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

    }

    override fun onDetach() {
        super.onDetach()
    }

}
