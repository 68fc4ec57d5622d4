/*
 * Binds one airport entry of the route list to a Chip. It colours the chip through ColorTools and
 * shows the airport identifier. Taps and long presses go to the
 * RouteListAdapter.OnItemClickListener given at construction, together with the item and its
 * current position.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.tools.ColorTools
import org.jetbrains.anko.textColor

/**
 * Class for holding the views and logic of airports on the route list
 */
internal class AirportViewHolder(itemView: View, listener: RouteListAdapter.OnItemClickListener) : RecyclerView.ViewHolder(itemView), RouteViewHolder {

    val chip: Chip = itemView.findViewById(R.id.route_item_chip)

    val clickListener = listener

    /**
     * Sets up the listeners and potential styles of the views within
     */
    override fun bindViews(listItem: RouteListItem) {

        // Hex literals above 0x7FFFFFFF are Long in Kotlin, so those need toInt(). The four values
        // are passed to ColorTools.CreateColorStateList in this order.
        val colors = intArrayOf(
                0xFF5EC2A2.toInt(),
                0x335EC2A2,
                0x335EC2FF,
                0xAF5EC2A2.toInt()
        )
        val list = ColorTools.CreateColorStateList(colors)

        chip.chipBackgroundColor = list
        chip.text = listItem.airport.identifier.toString()
        chip.textSize = 12f
        chip.textColor = 0xFFEEEEEE.toInt()
        // A tap reports the list item before the airport. position() is read when the tap happens,
        // so it follows wherever the holder sits in the list at that moment.
        chip.setOnClickListener {
            clickListener.onRouteListItemClicked(listItem, itemView.position())
            clickListener.onAirportClicked(listItem.airport)
        }
        // A long press reports the airport first and then the list item, the reverse of the tap
        // order. Returning true consumes the press, so no ordinary click is delivered after it.
        chip.setOnLongClickListener {
            clickListener.onAirportLongClicked(listItem.airport)
            clickListener.onRouteListItemLongClicked(listItem, itemView.position())
            true

        }
    }
}
