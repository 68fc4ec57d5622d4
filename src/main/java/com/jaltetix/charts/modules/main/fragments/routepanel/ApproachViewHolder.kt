/*
 * Renders an approach entry of the route list as a styled chip. The label is built from the
 * approach's text and its transition state. Taps and long presses are forwarded to the adapter's
 * OnItemClickListener, together with the position read when the event happens.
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

class ApproachViewHolder(itemView: View, val clickListener: RouteListAdapter.OnItemClickListener) : RecyclerView.ViewHolder(itemView),
    RouteViewHolder {
    val chip: Chip = itemView.findViewById(R.id.route_item_chip)

    override fun bindViews(listItem: RouteListItem) {

        val selectedTransition = listItem.approach.selectedTransitionPoint
        // Label cases: with a selected transition and a non-empty transitionPoints, "RNAV 09"
        // becomes "RNAV 09 (ABC)". With no selection but some transitions it becomes "RNAV 09
        // (Final)". With no transitions it stays plain. A selected transition with an empty list
        // sets no text.
        if (selectedTransition != null)
        {
            if (listItem.approach.transitionPoints.any())
            {
                chip.text = listItem.approach.presentationText + " (" +selectedTransition +")"
            }
        }else{
            if (listItem.approach.transitionPoints.any())
            {
                chip.text = listItem.approach.presentationText + " (Final)"
            }else{
                chip.text = "${listItem.approach.presentationText}"
            }
        }

        chip.textSize = 12f
        chip.textColor = 0xFFEEEEEE.toInt()
        chip.chipBackgroundColor = ColorTools.CreateColorStateList(
            intArrayOf(
                0xFFDBA57C.toInt(),
                0x33F7BA8C,
                0x33F7BA8C,
                0xAFF7BA8C.toInt()
            )
        )
        chip.chipIcon = ContextCompat.getDrawable(chip.context, R.drawable.icon_airway)
        chip.chipIconSize = 32f
        chip.iconEndPadding = 0f
        chip.iconStartPadding = 0f
        // A tap calls the generic item callback first and then the approach callback; a long press
        // calls them in the opposite order.
        chip.setOnClickListener {
            clickListener.onRouteListItemClicked(listItem, itemView.position())
            clickListener.onApproachClicked(listItem.approach)
        }
        chip.setOnLongClickListener {
            clickListener.onApproachLongClicked(listItem.approach)
            clickListener.onRouteListItemLongClicked(listItem, itemView.position())
            // Returning true consumes the long press.
            return@setOnLongClickListener true
        }
    }
}
