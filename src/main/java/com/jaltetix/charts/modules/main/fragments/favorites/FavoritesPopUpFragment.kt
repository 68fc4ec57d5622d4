/*
 * Shows the favorites as a small dialog placed near a screen point. The caller must set
 * favoriteList, x and y before the view is created. onCreateView wires the close text to dismiss
 * and builds a FavoritesAdapter over the list. onStart then sizes and positions the dialog window.
 * Row clicks go to the adapter's listener, which posts EventBus events and does not dismiss this
 * dialog.
 */
package com.jaltetix.charts.modules.main.fragments.favorites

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

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

class FavoritesPopUpFragment : DialogFragment(), AnkoLogger {
    /**
     * Must be non-null by the time onCreateView runs, because it is read there with !!.
     */
    var favoriteList: List<ChartAirport>? = null
    /**
     * x and y are the anchor point in pixels, and onStart offsets the dialog window from them.
     */
    var x = 0
    var y = 0

    private lateinit var closeButton: TextView

    private lateinit var noFavoritesTextView: TextView

    private lateinit var resultListView: RecyclerView
    private lateinit var favoritesAdapter: FavoritesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        dialog?.run {
            // Fixed 320 by 500 dp, converted to pixels for the current screen density.
            window?.setLayout(requireActivity().dip(320), requireActivity().dip(500))
            window?.let {
                val layoutParams = it.attributes
                layoutParams?.apply {
                    // FLAG_DIM_BEHIND is set, but a dimAmount of 0 leaves the content behind the
                    // dialog at full brightness.
                    dimAmount = 0F
                    flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
                }
                // With TOP|LEFT gravity, x and y count from the top-left corner. The dialog's left
                // edge sits 150 dp left of x and its top 50 dp below y. For x = 600 px at density
                // 2, the left edge lands at 600 - 300 = 300 px.
                it.setGravity(Gravity.TOP or Gravity.LEFT)
                layoutParams?.x = x - requireActivity().dip(150)
                layoutParams?.y = y + requireActivity().dip(50)
                // Assigning attributes back applies the edited params to the window.
                it.attributes = layoutParams

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.favorites_fragment, container, false)

        closeButton = view.findViewById(R.id.favorites_fragment_closebutton)
        closeButton.setOnClickListener { dismiss() }

        noFavoritesTextView = view.findViewById(R.id.favorites_no_favorites_textview)

        resultListView = view.findViewById(R.id.geo_search_fragment_list)
        resultListView.layoutManager = LinearLayoutManager(view.context)
        // Each dialog gets a new listener instance, and the listener holds no state.
        favoritesAdapter = FavoritesAdapter(view.context, favoriteList!!, FavoritesAdapter.FavoritesOnItemClickListener(), noFavoritesTextView)
        resultListView.adapter = favoritesAdapter

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()

    }
}
