/*
 * Shows one SID route entry as a chip and passes taps on it to the adapter's listener. Each
 * bindViews call restyles the chip from the item and installs new handlers that capture that item.
 * A tap reports the list-item click before the SID click, and a long press reports them in reverse
 * order.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.tools.ColorTools
import org.jetbrains.anko.textColor

class SidViewHolder(itemView: View, listener: RouteListAdapter.OnItemClickListener) : RecyclerView.ViewHolder(itemView), RouteViewHolder {

    val chip : Chip = itemView.findViewById<Chip>(R.id.route_item_chip)
    val clickListener: RouteListAdapter.OnItemClickListener = listener

    override fun bindViews(listItem : RouteListItem) {
        chip.text = listItem.sid.identifier.toString()
        chip.textSize = 12F
        chip.textColor = 0xFFEEEEEE.toInt()


        // All four colours share one RGB value and differ only in alpha (0xFF, 0x33, 0x33, 0xAF).
        val states = intArrayOf( 0xFFE57DAF.toInt(), 0x33E57DAF,0x33E57DAF, 0xAFE57DAF.toInt())
        chip.chipBackgroundColor = ColorTools.CreateColorStateList(states)
        chip.chipIcon = ContextCompat.getDrawable(chip.context, R.drawable.icon_airway)
        // Each bind replaces the previous listener, so a recycled holder reports only the item
        // bound last.
        chip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                clickListener.onRouteListItemClicked(listItem, itemView.position())
                clickListener.onSidClicked(listItem.sid)
            }
        })
        chip.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View?): Boolean {
                clickListener.onSidLongClicked(listItem.sid)
                clickListener.onRouteListItemLongClicked(listItem, itemView.position())
                // Returning true consumes the long press.
                return true
            }
        })
    }



}
