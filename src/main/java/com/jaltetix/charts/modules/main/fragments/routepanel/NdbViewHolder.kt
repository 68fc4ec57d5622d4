/*
 * Binds a route list item holding an NDB to a chip that shows the NDB's identifier, an NDB icon
 * and a colour state list. Taps and long presses go to the adapter's listener, first through the
 * NDB callback and then through the general route item callback with the item's position.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.tools.ColorTools

class NdbViewHolder(
    itemView: View,
    val clickListener: RouteListAdapter.OnItemClickListener
) : RecyclerView.ViewHolder(itemView), RouteViewHolder {
    val chip: Chip = itemView.findViewById(R.id.route_item_chip)

    override fun bindViews(listItem: RouteListItem) {
        chip.text = "${listItem.ndb.identifier}"
        chip.textSize = 12f
        chip.setTextColor(0xffeeeeee.toInt())
        chip.chipIcon = chip.resources.getDrawable(R.drawable.icon_ndb)

        // All four colours share one hue, with alpha ff, 33, 33 and af;
        // ColorTools.CreateColorStateList decides which state gets each colour.
        val colors = intArrayOf(
            0xff005d85.toInt(),
            0x33005d85,
            0x33005d85,
            0xaf005d85.toInt()
        )

        chip.chipBackgroundColor = ColorTools.CreateColorStateList(colors)


        // The listeners are set again on each bind, so a recycled holder reports its current item;
        // the position is read when the click happens.
        chip.setOnClickListener {
            clickListener.onNdbClicked(listItem.ndb)
            clickListener.onRouteListItemClicked(listItem, itemView.position())
        }
        chip.setOnLongClickListener {
            clickListener.onNdbLongClicked(listItem.ndb)
            clickListener.onRouteListItemLongClicked(listItem, itemView.position())
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }
}
