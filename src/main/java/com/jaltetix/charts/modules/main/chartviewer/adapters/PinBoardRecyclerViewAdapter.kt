package com.jaltetix.charts.modules.main.chartviewer.adapters

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.jaltetix.charts.R
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.charts.ChartType
import com.jaltetix.charts.modules.main.chartviewer.listeners.OnPinBoardFragmentInteractionListener

import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

/**
 * Adapter for the PinBoard
 * Shows A list of active charts as small clickable images
 */
class PinBoardRecyclerViewAdapter(
        items: MutableList<Chart>?,
        private val mListener: OnPinBoardFragmentInteractionListener?
) : RecyclerView.Adapter<PinBoardRecyclerViewAdapter.ViewHolder>() {

    /**
     * A non-null list is used directly, not copied, so sorting and edits here also change the
     * caller's list.
     */
    private val charts: MutableList<Chart> = items ?: ArrayList()

    private var selectedChart: Chart? = null

    /**
     * True only when a chart is selected and there are at least two charts to move between.
     */
    val isCycleable: Boolean
        get() = selectedChart != null && charts.size > 1

    /**
     * Total charts being currently shown in the PinBoard
     * @return Int
     */
    override fun getItemCount(): Int {
        return charts.size
    }

    init {

        // Sort charts according to chart type
        this.sortCharts()
    }

    /**
     * Create a viewholder for a chart to show in the pinboard
     * @return ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.pinboard_clip, parent, false)
        return ViewHolder(view)
    }

    /***
     * Bind the ViewHolder - pinboard clip - with a Chart and its events
     * @param holder ViewHolder
     * @param position Int
     */
    @Suppress("DEPRECATION")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chart = charts[position]
        holder.chart = chart

        holder.chartNameTextView.text = "[" + chart.indexNumber + "] " + chart.procedureIdentifier
        holder.chartNameTextView.setTextColor(holder.mView.resources.getColor(android.R.color.white))
        // Kotlin == uses Chart equality, so an equal chart is highlighted, not only the same
        // instance.
        if (holder.chart!! == selectedChart) {
            holder.background.setBackgroundColor(holder.mView.resources.getColor(R.color.button_light_blue))
        } else {
            holder.background.setBackgroundColor(holder.mView.resources.getColor(R.color.colorPrimaryMedium))
        }

        val thumbnail = BitmapFactory.decodeFile(File("").absolutePath)
        holder.chartThumbnail.setImageBitmap(thumbnail)

        when (chart.chartType?.getNormalizedType()) {
            ChartType.APPROACH -> holder.colorBorder.setBackgroundColor(ContextCompat.getColor(holder.mView.context, R.color.approach))
            ChartType.STAR -> holder.colorBorder.setBackgroundColor(ContextCompat.getColor(holder.mView.context, R.color.star))
            ChartType.SID -> holder.colorBorder.setBackgroundColor(ContextCompat.getColor(holder.mView.context, R.color.sid))
            ChartType.REF -> holder.colorBorder.setBackgroundColor(ContextCompat.getColor(holder.mView.context, R.color.ref))
            ChartType.TAXI -> holder.colorBorder.setBackgroundColor(ContextCompat.getColor(holder.mView.context, R.color.taxi))
        }
    }

    /**
     * Add a chart to the pinBoardAdapter Chart collection
     * @param chart Chart
     */
    fun addChart(chart: Chart) {
        // A chart equal to one already shown is ignored. A new chart is sorted into its type group
        // before the refresh.
        if (!charts.contains(chart)) {
            charts.add(chart)
            sortCharts()
            this.notifyDataSetChanged()
        }
    }

    /**
     * Remove a chart from the dataset
     * @param chart Chart
     */
    fun removeChart(chart: Chart) {
        // Removal keeps the remaining order, so no re-sort is needed.
        if (charts.contains(chart)) {
            charts.remove(chart)
            this.notifyDataSetChanged()
        }
    }

    /**
     * Set the selected chart pointer
     * @param chart Chart
     */
    fun setSelectedChart(chart: Chart) {
        this.selectedChart = chart
        this.notifyDataSetChanged()
    }

    /**
     * Remove all charts from the dataset
     */
    fun clear() {
        charts.clear()
        this.notifyDataSetChanged()
    }

    /**
     * Inner ViewHolder class for a Chart in the pin board
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView), View.OnClickListener, View.OnLongClickListener {
        val background: View = mView.findViewById(R.id.background)
        val colorBorder: View = mView.findViewById(R.id.color_border)
        val chartNameTextView: TextView = mView.findViewById(R.id.text)
        val chartThumbnail: ImageView = mView.findViewById(R.id.pinboard_item_image)
        val removeButton: ImageView = mView.findViewById(R.id.clip_remove_button)
        var chart: Chart? = null

        init {
            mView.setOnClickListener(this)
            mView.setOnLongClickListener(this)
        }

        override fun toString(): String {
            return super.toString() + " '" + chartNameTextView.text + "'"
        }

        override fun onClick(v: View) {
            // The selection is stored before the listener runs, and the whole list redraws to move
            // the highlight.
            selectedChart = chart

            if (mListener != null) {
                mListener.onPinBoardFragmentInteraction(chart)
            }

            notifyDataSetChanged()
        }

        /**
         * A long press removes the chart and returns true, which consumes the event so no click
         * follows.
         */
        override fun onLongClick(v: View): Boolean {
            if (charts.contains(chart)) {
                charts.remove(chart)
                notifyDataSetChanged()
            }
            return true
        }
    }

    /**
     * Class for chart comparison based on ChartType
     */
    private inner class ChartComparator : Comparator<Chart> {
        /**
         * Orders by normalized type, then by procedure identifier. A null type on either chart
         * throws, and so does a null identifier when the types tie.
         */
        override fun compare(chart1: Chart, chart2: Chart): Int {
            val chart1Number = chart1.chartType?.getNormalizedType()
            val chart2Number = chart2.chartType?.getNormalizedType()

            if (chart1Number == null || chart2Number == null) throw NullPointerException()

            val intComparison = chart1Number.compareTo(chart2Number)
            return if (intComparison != 0) {
                intComparison
            } else {
                chart1.procedureIdentifier?.compareTo(
                        chart2.procedureIdentifier as String) ?: throw NullPointerException()

            }
        }
    }

    /**
     * Class for comparison of chart.indexNumber attributes
     * Numerical characters are first identified and compared to one another
     * Strings are then compared to one another
     */
    private inner class AlphaNumComparator : Comparator<Chart> {
        /**
         * Digit runs compare by length, then digit by digit, and other runs compare as strings.
         * Example: "9B" sorts before "10A" because chunk "9" is shorter than "10", and "7" sorts
         * before "07".
         */
        override fun compare(c1: Chart, c2: Chart): Int {
            var s1 = c1.indexNumber
            var s2 = c2.indexNumber

            var thisMarker = 0
            var thatMarker = 0

            // A chart without an index number sorts after one with an index number.
            if (s1 == null || s2 == null)
                return (s1 == null).compareTo(s2 == null)
            val s1Length = s1.length
            val s2Length = s2.length

            while (thisMarker < s1Length && thatMarker < s2Length) {
                val thisChunk = getChunk(s1, s1Length, thisMarker)
                thisMarker += thisChunk.length

                val thatChunk = getChunk(s2, s2Length, thatMarker)
                thatMarker += thatChunk.length

                // If both chunks contain numeric characters, sort them numerically
                var result: Int
                // getChunk always returns at least one character, so index 0 exists.
                if (isDigit(thisChunk[0]) && isDigit(thatChunk[0])) {
                    // Simple chunk comparison by length.
                    val thisChunkLength = thisChunk.length
                    // Comparing run lengths first orders digit runs numerically without parsing
                    // them, so long runs cannot overflow.
                    result = thisChunkLength - thatChunk.length
                    // If equal, the first different number counts
                    if (result == 0) {
                        (0 until thisChunkLength).forEach { i ->
                            result = thisChunk[i] - thatChunk[i]
                            if (result != 0) {
                                return result
                            }
                        }
                    }
                } else {
                    result = thisChunk.compareTo(thatChunk)
                }

                if (result != 0)
                    return result
            }

            // Every compared chunk matched, so the shorter string comes first. Example: "7" sorts
            // before "7A".
            return s1Length - s2Length
        }

        /**
         * Requires marker < slength. Returns the longest run starting at marker that is all digits
         * or all non-digits.
         */
        private fun getChunk(s: String, slength: Int, marker: Int): String {
            val chunk = StringBuilder()
            var c = s[marker]
            chunk.append(c)
            var i = marker + 1
            if (isDigit(c)) {
                while (i < slength) {
                    c = s[i]
                    if (!isDigit(c))
                        break
                    chunk.append(c)
                    i++
                }
            } else {
                while (i < slength) {
                    c = s[i]
                    if (isDigit(c))
                        break
                    chunk.append(c)
                    i++
                }
            }
            return chunk.toString()
        }

        private fun isDigit(ch: Char): Boolean {
            // Only ASCII 0-9 counts, unlike Char.isDigit, which also accepts other Unicode digits.
            return ch in '0'..'9'
        }
    }

    /**
     * Sort List by Chart Type
     * This method empties the charts list and refills it grouped by chart type,
     * each group sorted by index number. Charts of other types are dropped.
     */
    private fun sortCharts() {
        // Sort using ChartType
        Collections.sort(charts, ChartComparator())

        // Groups are appended in the fixed order REF, STAR, APPROACH, TAXI, SID, regardless of how
        // ChartType itself orders.
        val refCharts = arrayListOf<Chart>()
        val starCharts = arrayListOf<Chart>()
        val approachCharts = arrayListOf<Chart>()
        val taxiCharts = arrayListOf<Chart>()
        val sidCharts = arrayListOf<Chart>()

        // Group charts by type
        charts.forEach { chart ->
            when (chart.chartType?.getNormalizedType()) {
                ChartType.REF -> refCharts.add(chart)
                ChartType.STAR -> starCharts.add(chart)
                ChartType.APPROACH -> approachCharts.add(chart)
                ChartType.TAXI -> taxiCharts.add(chart)
                ChartType.SID -> sidCharts.add(chart)
            }
        }

        // The list is cleared in place, so the adapter keeps using the same list object.
        charts.clear()

        if (refCharts.size > 0) {
            // Collections.sort is stable, so charts with equal index numbers keep the
            // procedure-identifier order from the first sort.
            Collections.sort(refCharts, AlphaNumComparator())
            charts.addAll(refCharts)
        }

        if (starCharts.size > 0) {
            Collections.sort(starCharts, AlphaNumComparator())
            charts.addAll(starCharts)
        }

        if (approachCharts.size > 0) {
            Collections.sort(approachCharts, AlphaNumComparator())
            charts.addAll(approachCharts)
        }

        if (taxiCharts.size > 0) {
            Collections.sort(taxiCharts, AlphaNumComparator())
            charts.addAll(taxiCharts)
        }

        if (sidCharts.size > 0) {
            Collections.sort(sidCharts, AlphaNumComparator())
            charts.addAll(sidCharts)
        }

        notifyDataSetChanged()
    }

    companion object {
        val TAG = PinBoardRecyclerViewAdapter::class.java.simpleName
    }
}
