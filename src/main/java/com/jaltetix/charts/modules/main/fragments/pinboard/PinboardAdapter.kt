/*
 * Adapts a flat list of pinboard items into a RecyclerView that mixes chart rows and airport
 * header rows. Each item's type picks its row layout and holder, and taps go to the supplied
 * listener. The list is replaced by a sorted copy of a pinboard's items, or emptied on unload.
 */
package com.jaltetix.charts.modules.main.fragments.pinboard

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.inflate
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.flights.Pinboard

class PinboardAdapter(val context: Context, var pinboardList: MutableList<PinboardListItem>, val listener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnItemClickListener {
        fun onPinboardChartClicked(chart: Chart)
        fun onPinboardHeaderClicked(icao: String)
        fun onOverlayButtonClicked(chart: Chart)
    }

    /**
     * Returns the enum's numeric code, 1 for a chart or 2 for a header, so onCreateViewHolder can
     * branch on it.
     */
    override fun getItemViewType(position: Int): Int {
        return pinboardList[position].type.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the chart code gets a chart row, and every other view type falls through to a
        // header row.
        return if (viewType == PinboardListItem.ItemType.CHART.value) {
            ChartViewHolder(parent.inflate(R.layout.pinboard_listitem_chart), listener)
        } else {
            HeaderViewHolder(parent.inflate(R.layout.pinboard_listitem_header), listener)
        }
    }

    /**
     * The cast assumes both holder classes implement PinboardViewHolder, or binding throws
     * ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PinboardViewHolder).bindViews(pinboardList[position])
    }

    override fun getItemCount() = pinboardList.size

    /**
     * Sorts the pinboard in place first, then keeps a new mutable copy of its items, so a later
     * unload clears only the copy.
     */
    fun setPinboard(pinboard: Pinboard) {
        pinboard.sort()
        pinboardList = pinboard.listItems.toMutableList()
        notifyDataSetChanged()
    }

    fun unload() {
        pinboardList.clear()
        notifyDataSetChanged()
    }
}
