/*
 * Renders a waypoint route entry as a chip and forwards taps on it to the adapter's click
 * listener. It uses the same text styling and background colours as the VHF holder, but always
 * shows the single waypoint icon. Each bind installs new handlers that report both the generic
 * route item with its view position and the waypoint itself.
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

class WaypointViewHolder(itemView: View, listener: RouteListAdapter.OnItemClickListener) : RecyclerView.ViewHolder(itemView), RouteViewHolder {
    val chip: Chip = itemView.findViewById(R.id.route_item_chip)
    val clickListener: RouteListAdapter.OnItemClickListener = listener

    override fun bindViews(listItem: RouteListItem) {
        chip.text = listItem.waypoint.identifier.toString()
        chip.textSize = 12f
        chip.textColor = 0xFFEEEEEE.toInt()
        // Same four-entry colour array as the VHF chip. The entries ending in toInt() are Long
        // literals beyond Int range.
        val colors = intArrayOf(
                0xFF005D85.toInt(),
                0x33005D85,
                0x33005D85,
                0xAF005D85.toInt()
        )
        chip.chipBackgroundColor = ColorTools.CreateColorStateList(colors)
        // Unlike the VHF holder, the icon does not depend on any field of the item.
        chip.chipIcon = ContextCompat.getDrawable(chip.context, R.drawable.icon_waypoint)
        // Handlers are reinstalled on each bind, replacing the old ones. A tap reports the route
        // item before the waypoint.
        chip.setOnClickListener {
            clickListener.onRouteListItemClicked(listItem, itemView.position())
            clickListener.onWaypointClicked(listItem.waypoint)
        }
        // A long press reports the waypoint first, then the route item, and returning true
        // consumes the long press.
        chip.setOnLongClickListener {
            clickListener.onWaypointLongClicked(listItem.waypoint)
            clickListener.onRouteListItemLongClicked(listItem, itemView.position())
            true
        }
    }
}
