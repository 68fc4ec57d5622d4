/*
 * Renders a VHF navaid route entry as a styled chip and forwards taps on it to the adapter's click
 * listener. Each bind sets the label, colours, an icon chosen from the navaid type, and fresh
 * click handlers for that item. A tap or long press reports both the generic route item with its
 * view position and the specific VHF object.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.tools.ColorTools
import org.jetbrains.anko.textColor

class VhfViewHolder(itemView: View, listener: RouteListAdapter.OnItemClickListener) : RecyclerView.ViewHolder(itemView), RouteViewHolder {
    val chip: Chip = itemView.findViewById(R.id.route_item_chip)
    val clickListener: RouteListAdapter.OnItemClickListener = listener

    override fun bindViews(listItem: RouteListItem) {
        chip.text = listItem.vhf.identifier.toString()
        chip.textSize = 12f
        // The hex literal exceeds Int range, so Kotlin reads it as a Long and toInt() is needed;
        // the same holds for the two entries below that also end in toInt().
        chip.textColor = 0xFFEEEEEE.toInt()
        val colors = intArrayOf(
                0xFF005D85.toInt(),
                0x33005D85,
                0x33005D85,
                0xAF005D85.toInt()
        )
        chip.chipBackgroundColor = ColorTools.CreateColorStateList(colors)
        // Matching is on exact strings, so "VOR/" is its own case. Any type not listed, including
        // null, falls to the else branch and gets the same icon as "VOR/".
        when (listItem.vhf.type) {
            "DME" -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_dme)
            "VOR/" -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_vor)
            "TACAN" -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_tacan)
            "VOR/TACAN" -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_vortac)
            "VOR/DME" -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_vor_dme)
            else -> chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_vor)
        }
        // Handlers are set again on every bind and replace the previous ones, so a recycled holder
        // always reports its current item. A tap reports the route item first, then the VHF.
        chip.setOnClickListener {
            clickListener.onRouteListItemClicked(listItem, itemView.position())
            clickListener.onVhfClicked(listItem.vhf)
        }
        // A long press reports in the opposite order from a tap: the VHF first, then the route
        // item.
        chip.setOnLongClickListener {
            clickListener.onVhfLongClicked(listItem.vhf)
            clickListener.onRouteListItemLongClicked(listItem, itemView.position())
            // Returning true marks the long press as consumed.
            true
        }
    }
}
