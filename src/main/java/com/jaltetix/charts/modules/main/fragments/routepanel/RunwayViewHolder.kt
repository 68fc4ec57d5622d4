/*
 * Shows a runway route entry as a chip and forwards its gestures to the shared click listener.
 * bindViews sets the chip's text, a fixed size and text color, and a background color state list
 * whose palette depends on isApproachRunway. Both a tap and a long press report the item and its
 * view position through onRouteListItemLongClicked, and each also calls its runway-specific
 * callback.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.tools.ColorTools

import org.jetbrains.anko.textColor

class RunwayViewHolder(itemView: View, listener: RouteListAdapter.OnItemClickListener) : RecyclerView.ViewHolder(itemView), RouteViewHolder {

    val chip: Chip = itemView.findViewById(R.id.route_item_chip)
    val clickListener: RouteListAdapter.OnItemClickListener = listener

    override fun bindViews(listItem: RouteListItem) {
        chip.text = listItem.runway
        chip.textSize = 12f
        chip.textColor = 0xFFEEEEEE.toInt()


        // Both palettes follow one pattern: a full-alpha color, two 0x33-alpha copies and one
        // 0xAF-alpha copy of the same RGB value, passed in that order to
        // ColorTools.CreateColorStateList.
        val colorstates = if(!listItem.isApproachRunway) intArrayOf(0xFF4AC8FF.toInt(), 0x334AC8FF, 0x334AC8FF, 0xAF4AC8FF.toInt()) else intArrayOf(0xFFF7BA8C.toInt(), 0x33F7BA8C, 0x33F7BA8C, 0xAFF7BA8C.toInt())

        chip.chipBackgroundColor = ColorTools.CreateColorStateList(colorstates)

        chip.setOnClickListener {
            clickListener.onRouteListItemLongClicked(listItem, itemView.position())
            clickListener.onRunwayClicked(listItem.runway)
        }

        chip.setOnLongClickListener {
            clickListener.onRunwayLongClicked(listItem.runway)
            clickListener.onRouteListItemLongClicked(listItem, itemView.position())
            // Returning true consumes the long press, so the chip's click listener does not also
            // fire for it.
            return@setOnLongClickListener true
        }
    }

}
