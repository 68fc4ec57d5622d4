/*
 * Shows a dialog that inserts a given fix into the current flight's route, either before or after
 * an existing waypoint, NDB or VHF entry. onCreateView inflates the layout and adds one chip to a
 * grid for each such entry in CurrentFlight.routeList. It records each chip's route entry in
 * buttonMap. Tapping a chip highlights it and stores the entry as selectedRouteListItem. The add
 * button turns that entry and the chosen radio option into a route index, posts an
 * AddFixToRouteWithIndexEvent on the default EventBus and dismisses. fix must be set before the
 * add button is pressed, because the add handler unwraps it with !!.
 */
package com.jaltetix.charts.modules.main.fragments.insertfix

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.GridLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.chip.Chip
import com.jaltetix.charts.R
import com.jaltetix.charts.models.navdata.Fix
import com.jaltetix.charts.modules.main.fragments.routepanel.Events.AddFixToRouteWithIndexEvent
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem.RouteListItemType.NDB
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem.RouteListItemType.VHF
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListItem.RouteListItemType.WAYPOINT
import com.jaltetix.charts.singletons.CurrentFlight
import com.jaltetix.charts.tools.ColorTools
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dip

class AddFixToRoutePopUpFragment : DialogFragment(), AnkoLogger {

    lateinit var cancelButton: Button

    lateinit var addButton: Button

    lateinit var titleTextView: TextView

    lateinit var radioGroup: RadioGroup

    lateinit var insertBeforeButton: RadioButton

    lateinit var insertAfterButton: RadioButton

    lateinit var gridLayout: GridLayout

    var fix: Fix? = null

    /**
     * Stays null until a chip is tapped, when the chip click handler fills it from buttonMap.
     */
    var selectedRouteListItem: RouteListItem? = null

    /**
     * Holds every chip in the order it was created, so a click can reset all of them to the
     * unselected colours.
     */
    var buttons: MutableList<Chip> = mutableListOf()

    /**
     * Maps each chip to the route entry it shows, so the click handler can find the selected entry
     * from the chip alone.
     */
    var buttonMap: MutableMap<Chip, RouteListItem> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Anko's dip converts 500 by 400 density-independent pixels to pixels for this screen.
            dialog.window?.setLayout(requireActivity().dip(500), requireActivity().dip(400))
            val wlp = dialog.window?.attributes
            if (wlp != null) {
                wlp.dimAmount = 0.4f
                // Dims the activity behind the dialog to 40 percent.
                wlp.flags = wlp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            }

            // The changed attributes only take effect once they are written back to the window.
            dialog.window?.attributes = wlp
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.add_fix_to_route_popup_fragment, container, false)
        cancelButton = view.findViewById(R.id.add_fix_to_route_cancel_button)
        addButton = view.findViewById(R.id.add_fix_to_route_add_button)
        titleTextView = view.findViewById(R.id.add_to_route_title)
        radioGroup = view.findViewById(R.id.add_to_route_radio_group)
        insertBeforeButton = view.findViewById(R.id.insert_before_radio_button)
        insertAfterButton = view.findViewById(R.id.insert_after_radio_button)
        gridLayout = view.findViewById(R.id.add_to_route_gridlayout)
        titleTextView.text = "Where do you want to insert ${fix?.identifier}?"

        cancelButton.setOnClickListener {
            dismiss()
        }

        addButton.setOnClickListener {
            // The index is the entry's position in the full routeList, not in the filtered chip
            // list. For example, with route [airport, A, B] and chip B selected, the index is 2:
            // "before" posts 2 and "after" posts 3.
            val index = CurrentFlight.routeList?.indexOf(selectedRouteListItem)

            index?.let {
                // If neither radio id matches, no event is posted, but the dialog is still
                // dismissed.
                when (radioGroup.checkedRadioButtonId) {
                    insertBeforeButton.id -> EventBus.getDefault().post(AddFixToRouteWithIndexEvent(fix!!, it))
                    insertAfterButton.id -> EventBus.getDefault().post(AddFixToRouteWithIndexEvent(fix!!, it + 1))
                }
            }
            dismiss()
        }

        // The text colours show which insert option is active, and the other option is greyed.
        insertBeforeButton.setOnClickListener {
            (it as RadioButton).setTextColor(ContextCompat.getColor(activity!!, R.color.selection_color))
            insertAfterButton.setTextColor(ContextCompat.getColor(activity!!, R.color.grey))
        }

        insertAfterButton.setOnClickListener {
            (it as RadioButton).setTextColor(ContextCompat.getColor(activity!!, R.color.selection_color))
            insertBeforeButton.setTextColor(ContextCompat.getColor(activity!!, R.color.grey))
        }

        // callOnClick runs the colour listener so "before" starts highlighted. isChecked makes it
        // the default, so the add handler has an option even if the radios are never touched.
        insertBeforeButton.callOnClick()
        insertBeforeButton.isChecked = true

        // Only WAYPOINT, NDB and VHF entries become chips, so other route entries can never be
        // chosen as the insertion anchor.
        CurrentFlight.routeList?.filter { it.type == WAYPOINT || it.type == NDB || it.type == VHF }?.forEach {
            // The item layout is inflated without a parent, and the whole inflated view, not just
            // the chip, is added to the grid later.
            val button = inflater.inflate(R.layout.routepanel_listitem, null)
            val chip = button.findViewById<Chip>(R.id.route_item_chip)
            chip.layoutParams.width = requireActivity().dip(80)
            chip.textSize = 12.0f

            chip.typeface = ResourcesCompat.getFont(activity!!, R.font.inter_ui_bold)
            chip.setTextColor(0xFFEEEEEE.toInt())

            when (it.type) {
                WAYPOINT -> {
                    chip.text = it.waypoint.identifier
                    chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_waypoint)
                }
                NDB -> {
                    chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_ndb)
                    chip.text = it.ndb.identifier
                }
                VHF -> {
                    chip.text = it.vhf.identifier
                    // The icon is chosen by exact match on the VHF type string, and any unmatched
                    // type falls back to the VOR icon.
                    when (it.vhf.type) {
                        "VOR/TACAN" -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_vortac)
                        "TACAN" -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_tacan)
                        "DME" -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_dme)
                        "VOR/" -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_vor)
                        "VOR/DME" -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_vor_dme)
                        else -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_vor)
                    }

                }
                else -> {}
            }

            // This is the unselected colour list. The click handler reapplies it to every chip to
            // clear an earlier highlight.
            chip.setChipBackgroundColor(ColorTools.CreateColorStateList(intArrayOf(0xFF005D85.toInt(), 0x33005D85, 0x33005D85, 0xAF005D85.toInt())))

            // Each click first resets all chips and then paints the tapped one in the solid
            // selection colour, so only one chip is highlighted at a time.
            chip.setOnClickListener {
                buttons.forEach {
                    // Set the old button to unselected colors
                    (it as Chip).setChipBackgroundColor(ColorTools.CreateColorStateList(intArrayOf(0xFF005D85.toInt(), 0x33005D85, 0x33005D85, 0xAF005D85.toInt())))
                }

                // Highlight the selected chip
                val color = resources.getColor(R.color.selection_color)
                (it as Chip).setChipBackgroundColor(ColorStateList.valueOf(color))

                // The chip is captured from the enclosing loop, so this lookup returns the entry
                // this chip was built for.
                selectedRouteListItem = buttonMap[chip]

                // The add button becomes enabled and fully opaque once a chip has been selected.
                addButton.isEnabled = true
                addButton.alpha = 1.0f
            }

            // The chip is registered before it joins the grid, so its mapping exists before it can
            // be clicked.
            buttonMap[chip] = it
            buttons.add(chip)
            gridLayout.addView(button)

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
