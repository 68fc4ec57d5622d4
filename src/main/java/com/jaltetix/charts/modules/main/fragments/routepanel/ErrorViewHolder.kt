/*
 * Shows an error entry of the route list as a red chip with the platform alert icon. Its label is
 * the error's errorValue text.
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

class ErrorViewHolder(itemView: View, val clickListener: RouteListAdapter.OnItemClickListener) : RecyclerView.ViewHolder(itemView),
    RouteViewHolder {
    val chip = itemView.findViewById<Chip>(R.id.route_item_chip)

    override fun bindViews(listItem: RouteListItem) {

        chip.text = listItem.error.errorValue
        chip.textSize = 12f
        chip.textColor = 0xFFEEEEEE.toInt()
        chip.chipIcon = ContextCompat.getDrawable(chip.context, android.R.drawable.ic_dialog_alert)
        chip.chipBackgroundColor = ColorTools.CreateColorStateList(
            intArrayOf(
                0xFFC13C3C.toInt(),
                0x33C13C3C,
                0x33C13C3C,
                0xAFC13C3C.toInt()
            )
        )
        // A single tap fires both the click and the long-click callbacks, in that order, with the
        // same position. No long-press listener is set on this chip.
        chip.setOnClickListener {
            clickListener.onRouteListItemClicked(listItem, itemView.position())
            clickListener.onRouteListItemLongClicked(listItem, itemView.position())
        }
    }
}
