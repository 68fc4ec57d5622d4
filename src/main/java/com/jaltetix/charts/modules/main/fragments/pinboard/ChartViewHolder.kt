/*
 * Binds one chart row of the pinboard list. It shows the chart's procedure identifier and index
 * number, and it colors the two bars and the index text by the chart's normalized type. The
 * geo-reference area is shown only when the chart has a geo reference. Taps on the row and on the
 * overlay button go to the listener passed in by the adapter, along with the bound chart. The
 * holder is reused for other rows, so each bind rewrites the texts, the colors, the visibility and
 * the row listener.
 */
package com.jaltetix.charts.modules.main.fragments.pinboard

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.R
import com.jaltetix.charts.models.charts.ChartType

class ChartViewHolder(itemView: View, listener: PinboardAdapter.OnItemClickListener) : RecyclerView.ViewHolder(itemView),
    PinboardViewHolder {

    val presentationText: TextView = itemView.findViewById(R.id.pinboard_listitem_header_textview)
    val colorBar: View = itemView.findViewById(R.id.pinboard_listitem_colorbar)
    val geoColorBar: View = itemView.findViewById(R.id.pinboard_listitem_colorbar_geo)
    val indexNumberText: TextView = itemView.findViewById(R.id.pinboard_listitem_index_textview)
    val geoContainer: RelativeLayout = itemView.findViewById(R.id.geo_ref_container)
    val overlayButton: ImageView = itemView.findViewById(R.id.geo_overview_button)

    /**
     * One listener per holder, shared by every chart this holder binds over its lifetime.
     */
    val clickListener = listener

    override fun bindViews(listItem: PinboardListItem) {

        // A chart with a null index number or procedure identifier throws a NullPointerException
        // here, during binding.
        val index = listItem.chart.indexNumber!!
        val presentation = listItem.chart.procedureIdentifier!!

        presentationText.text = presentation
        indexNumberText.text = index

        geoContainer.visibility = if (listItem.chart.hasGeoRef) View.VISIBLE else View.GONE

        // For a chart without a geo reference, a listener from an earlier bind stays attached, but
        // its container is hidden, so it cannot be tapped.
        if (listItem.chart.hasGeoRef) {
            overlayButton.setOnClickListener {
                clickListener.onOverlayButtonClicked(listItem.chart)
            }
        }

        // Both bars get the same color. A normalized type outside these five cases keeps whatever
        // color the bars already had.
        when (listItem.chart.chartType!!.getNormalizedType()) {
            ChartType.APPROACH -> {
                colorBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.approach))
                geoColorBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.approach))
            }
            ChartType.STAR -> {
                colorBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.star))
                geoColorBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.star))
            }
            ChartType.SID -> {
                colorBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.sid))
                geoColorBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.sid))
            }
            ChartType.REF -> {
                colorBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.ref))
                geoColorBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.ref))
            }
            ChartType.TAXI -> {
                colorBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.taxi))
                geoColorBar.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.taxi))
            }
        }

        // The index text uses the same type-to-color mapping as the bars, so the row and its
        // number match.
        when(listItem.chart.chartType!!.getNormalizedType()) {
            ChartType.APPROACH -> {
                indexNumberText.setTextColor(ContextCompat.getColor(itemView.context, R.color.approach))
            }
            ChartType.STAR -> {
                indexNumberText.setTextColor(ContextCompat.getColor(itemView.context, R.color.star))
            }
            ChartType.SID -> {
                indexNumberText.setTextColor(ContextCompat.getColor(itemView.context, R.color.sid))
            }
            ChartType.REF -> {
                indexNumberText.setTextColor(ContextCompat.getColor(itemView.context, R.color.ref))
            }
            ChartType.TAXI -> {
                indexNumberText.setTextColor(ContextCompat.getColor(itemView.context, R.color.taxi))
            }
        }

        // Replaced on each bind, so a reused row reports the chart it shows now.
        itemView.setOnClickListener {
            clickListener.onPinboardChartClicked(listItem.chart)
        }
    }

}
