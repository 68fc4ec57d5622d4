/*
 * Shows a small dimmed popup near a given screen position that offers three map layers. Each
 * button asks the hosting MainActivity to switch to its layer type, then dismisses the popup. The
 * caller sets x and y before the dialog is shown, because onStart reads them to place the window.
 */
package com.jaltetix.charts.modules.main.fragments.maplayer

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.jaltetix.charts.R
import com.jaltetix.charts.modules.main.MainActivity
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

class MapLayerPopUpFragment : DialogFragment(), AnkoLogger {

    /**
     * Anchor position in pixels, used only in onStart, so a change takes effect at the next
     * onStart.
     */
    var x = 0
    var y = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()

        // Set Layout for PopUp
        dialog?.window?.setLayout(requireActivity().dip(170), requireActivity().dip(150))


        // Background Color & Dimensions
        val layoutParams = dialog?.window?.attributes
        layoutParams?.dimAmount = 0.4f
        layoutParams?.flags = layoutParams!!.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // TOP or LEFT gravity makes the x and y below offsets from the top-left corner of the
        // screen instead of from its center.
        dialog?.window?.setGravity(Gravity.TOP or Gravity.LEFT)

        // Example: with x = 500 and y = 300 on a density-2 screen, dip(45) is 90 and dip(10) is
        // 20, so the window is placed at 410, 320.
        layoutParams?.x = x-requireActivity().dip(45)
        layoutParams?.y = y+requireActivity().dip(10)
        // Assigning the attributes back is what makes the window take the new dim and position.
        dialog?.window?.attributes = layoutParams

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.map_layer_popup_fragment, container, false)

        val lowEnrouteButton = view.findViewById<RelativeLayout>(R.id.map_layer_popup_low_enroute_button)
        val highEnrouteButton = view.findViewById<RelativeLayout>(R.id.map_layer_popup_high_enroute_button)
        val worldMapButton = view.findViewById<RelativeLayout>(R.id.map_layer_popup_world_map_button)

        lowEnrouteButton.setOnClickListener {
            // A click can arrive after the fragment has left its activity, so the layer switch is
            // skipped then. Dismiss still runs. The cast throws if the host is any other activity.
            if (activity != null) {
                (activity as MainActivity).switchLayer(MapLayerType.LOW)
            }
            dismiss()
        }

        highEnrouteButton.setOnClickListener {
            if (activity != null) {
                (activity as MainActivity).switchLayer(MapLayerType.HIGH)
            }
            dismiss()
        }

        worldMapButton.setOnClickListener {
            if (activity != null) {
                (activity as MainActivity).switchLayer(MapLayerType.WORLD)
            }
            dismiss()
        }

        return view;
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Each layer carries a fixed number from 1 to 3 next to its constant.
     */
    enum class MapLayerType(val value: Int){
        LOW(1),
        HIGH(2),
        WORLD(3)
    }

}
