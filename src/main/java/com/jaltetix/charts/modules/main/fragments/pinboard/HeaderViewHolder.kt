/*
 * Shows a section header's ICAO code and passes header taps, with that code, to the adapter's
 * listener.
 */
package com.jaltetix.charts.modules.main.fragments.pinboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.R

class HeaderViewHolder(itemView: View, listener: PinboardAdapter.OnItemClickListener) : RecyclerView.ViewHolder(itemView),
    PinboardViewHolder {

    val headerText: TextView = itemView.findViewById(R.id.pinboard_listitem_header_textview)

    val clickListener = listener

    override fun bindViews(listItem: PinboardListItem) {
        headerText.text = listItem.icao

        // Set again on every bind, so a reused holder reports its current code.
        itemView.setOnClickListener {
            clickListener.onPinboardHeaderClicked(listItem.icao)
        }
    }

}
