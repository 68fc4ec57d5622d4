/*
 * Turns a list of Chart objects into the rows of a grouped, filterable list, with charts of five
 * types laid out in fixed blocks and approach charts further split under runway sub-headers.
 * Filtering drives everything. ItemFilter picks charts from chartPackageCharts, and publishResults
 * passes them to createListItems. That call sets filteredListItems, which getView and
 * getHeaderLevel read, and refills the ArrayAdapter storage that getItem reads. filteredListItems
 * starts empty and only createListItems fills it, so a filter pass must run before any rows show.
 * Taps change selectedChart and redraw, while the pinboard button only posts EventBus events and
 * redraws.
 */
package com.jaltetix.charts.modules.main.chartviewer.adapters

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.kenber.view.DoubleStickHeadersListAdapter
import com.jaltetix.charts.R
import com.jaltetix.charts.events.charts.ChartsWasFilteredEvent
import com.jaltetix.charts.helpers.AlphaNumComparator
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.charts.ChartType
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasAddedToPinboardEvent
import com.jaltetix.charts.modules.main.chartviewer.events.ChartWasRemovedFromPinboardEvent
import com.jaltetix.charts.modules.main.chartviewer.listeners.OnChartListInteractionListener
import com.jaltetix.charts.singletons.CurrentFlight

import java.util.Collections
import java.util.regex.Pattern

import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.failUi

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoContext

import se.melsarex.charts.Helpers.AlphaNumStringComparator

/**
 * The items list becomes chartPackageCharts, the unfiltered source. chartsInPinboard is the
 * caller's own list instance, so clearPinboard empties it for the caller too.
 */
class ChartsListAdapter(context: Context, items: List<Chart>, private val onChartListInteractionListener: OnChartListInteractionListener?, private val chartsInPinboard: MutableList<String>) : ArrayAdapter<ChartsListItem>(context, R.layout.charts_fragment_chartlist_listitem), DoubleStickHeadersListAdapter, Filterable {

    // Companion object
    companion object {
        val TAG: String = ChartsListAdapter::class.java.simpleName
    }

    /**
     * Compared with equals in getView to pick the highlighted row; null highlights nothing.
     */
    private var selectedChart: Chart? = null
    private val chartFilter = ItemFilter()
    /**
     * The rows getView indexes by position, including header and sub-header rows; createListItems
     * replaces it wholesale.
     */
    private var filteredListItems: List<ChartsListItem> = ArrayList()
    /**
     * Every filter pass scans this full set, never the current rows, so narrowing and widening a
     * filter both work from the same base.
     */
    private var chartPackageCharts: List<Chart> = items

    /**
     * Counts rows, so headers and sub-headers are included, not only charts.
     */
    val itemCount: Int
        get() = filteredListItems.size

    /**
     * Reorders the passed list in place with ChartComparator, then buckets charts by normalized
     * type. Charts of any other type are dropped. Each bucket is re-sorted with
     * AlphaNumComparator. Collections.sort is stable, so ChartComparator's order only survives
     * among charts that compare equal. Blocks are appended in a fixed order: ref, star, approach,
     * taxi, sid. As a side effect it stores the result in filteredListItems and returns that same
     * list.
     */
    private fun createListItems(chartPackageCharts: List<Chart>): List<ChartsListItem> {
        val listItems = ArrayList<ChartsListItem>()
        Collections.sort(chartPackageCharts, ChartComparator())

        val refCharts = ArrayList<ChartsListItem>()
        val starCharts = ArrayList<ChartsListItem>()
        val approachCharts = ArrayList<ChartsListItem>()
        val taxiCharts = ArrayList<ChartsListItem>()
        val sidCharts = ArrayList<ChartsListItem>()

        for (chart in chartPackageCharts) {
            // A chart whose chartType is null throws here.
            if (chart.chartType!!.getNormalizedType() == ChartType.REF)
                refCharts.add(ChartsListItem(chart))
            else if (chart.chartType!!.getNormalizedType() == ChartType.STAR)
                starCharts.add(ChartsListItem(chart))
            else if (chart.chartType!!.getNormalizedType() == ChartType.APPROACH)
                approachCharts.add(ChartsListItem(chart))
            else if (chart.chartType!!.getNormalizedType() == ChartType.TAXI)
                taxiCharts.add(ChartsListItem(chart))
            else if (chart.chartType!!.getNormalizedType() == ChartType.SID)
                sidCharts.add(ChartsListItem(chart))
        }

        if (refCharts.size > 0) {
            Collections.sort(refCharts, compareBy(AlphaNumComparator()) { it.chart })
            listItems.addAll(refCharts)
        }
        if (starCharts.size > 0) {
            Collections.sort(starCharts, compareBy(AlphaNumComparator()) { it.chart })
            listItems.addAll(starCharts)
        }
        if (approachCharts.size > 0) {
            Collections.sort(approachCharts, compareBy(AlphaNumComparator()) { it.chart })
            // Only approaches get sub-header rows; the other blocks are appended flat.
            listItems.addAll(generateApproachList(approachCharts))
        }
        if (taxiCharts.size > 0) {
            Collections.sort(taxiCharts, compareBy(AlphaNumComparator()) { it.chart })
            listItems.addAll(taxiCharts)
        }
        if (sidCharts.size > 0) {
            Collections.sort(sidCharts, compareBy(AlphaNumComparator()) { it.chart })
            listItems.addAll(sidCharts)
        }

        this.filteredListItems = listItems
        return filteredListItems
    }


    /**
     * Groups approaches by the runway named after "RWY " in procedureIdentifier. The greedy .*
     * makes the last "RWY " count. For example, "ILS Z RWY 27L" captures "27L" and goes under
     * "Runway 27L". "VOR RWY 09/27" captures "09/27" and, because of the slash, goes to the
     * unspecified group, as does a title with no "RWY " at all. Within a group, charts keep their
     * incoming alphanumeric order.
     */
    private fun generateApproachList(approaches: MutableList<ChartsListItem>): List<ChartsListItem> {
        val returnCharts = ArrayList<ChartsListItem>()
        val returnList = ArrayList<ChartsListItem>()
        val chartsMappedToRunwayList: MutableMap<String, MutableList<ChartsListItem>> = HashMap()
        val pattern = Pattern.compile(".*RWY\\s([\\w+\\/]*)")

        // Group Unspecified runways
        val unspecifiedRWY = ArrayList<ChartsListItem>()
        // The sub-header is added first, so a size above 1 later means at least one chart landed
        // here.
        unspecifiedRWY.add(ChartsListItem(ChartsListItem.SUB_HEADER, "Unspecified Runway", ContextCompat.getColor(context, R.color.grey)))
        // Go through charts
        for (approach in approaches) {
            // Search through charts matching title with RWY Combo
            val m = pattern.matcher(approach.chart.procedureIdentifier)
            if (!m.find()) {
                unspecifiedRWY.add(approach)
                continue
            }
            val runwayID: String = m.group(1)

            if (runwayID.contains("/")) {
                unspecifiedRWY.add(approach)
                continue
            }

            // A new runway's list starts with its own sub-header row, so each group renders as a
            // header followed by its charts.
            if (chartsMappedToRunwayList.containsKey(runwayID)) {// Add to runway list
                val compareResult = chartsMappedToRunwayList[runwayID]
                compareResult!!.add(approach)
            } else {// Create new runway list
                val runwayCharts = ArrayList<ChartsListItem>()
                runwayCharts.add(ChartsListItem(ChartsListItem.SUB_HEADER, "Runway $runwayID", ContextCompat.getColor(context, R.color.grey)))
                runwayCharts.add(approach)
                chartsMappedToRunwayList[runwayID] = runwayCharts
            }
        }


        for (charts in chartsMappedToRunwayList.values) {
            // Concat to returnCharts list
            returnCharts.addAll(charts)
        }


        // HashMap order is arbitrary, so the runway groups are ordered by sorting their keys
        // explicitly.
        val keys = ArrayList(chartsMappedToRunwayList.keys)
        keys.sortWith(AlphaNumStringComparator())
        // Create a list of charts ordered by runway name
        for (key in keys) {
            returnList.addAll(chartsMappedToRunwayList[key]!!)
        }

        // Add the unspecified charts at the end
        if (unspecifiedRWY.size > 1) returnList.addAll(unspecifiedRWY)

        return returnList
    }

    /**
     * Rows past the end of filteredListItems report level 0. getItem reads the ArrayAdapter
     * storage, which publishResults fills from the same list, so both index alike.
     */
    override fun getHeaderLevel(position: Int): Int =
            if (position < filteredListItems.size) getItem(position)!!.level else 0


    /**
     * parent must be non-null. The header layout's root must be a TextView, because HeaderHolder
     * casts it.
     */
    fun onCreateHeaderViewHolder(parent: ViewGroup?): HeaderHolder {
        val view = LayoutInflater.from(parent!!.context).inflate(R.layout.charts_fragment_chartlist_header, parent, false)
        return HeaderHolder(view)
    }


    /**
     * The row type decides the view. A recycled convertView is reused only when its tag holder
     * class matches that type; otherwise a fresh view is built. Every visual state of a chart row
     * is rewritten on each bind, because a recycled view still shows the previous row's
     * background, buttons and colours.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val listItem = filteredListItems[position]

        if (listItem.listItemType == ChartsListItem.CHART) {
            val chart = listItem.chart
            val viewHolder: ChartViewHolder

            // Recycle existing view if passed as parameter
            if (convertView == null) {
                LayoutInflater.from(context).inflate(R.layout.charts_fragment_chartlist_listitem, parent, false)
                val ui = ChartListItemUI()
                val newview = ui.createView(AnkoContext.create(parent.context, parent))
                viewHolder = buildChartViewHolder(parent, newview)
                newview.tag = viewHolder
                convertView = newview
            } else if (convertView.tag.javaClass == ChartsListAdapter.ChartViewHolder::class.java) {
                viewHolder = convertView.tag as ChartsListAdapter.ChartViewHolder
            } else {
                LayoutInflater.from(context)
                val ui = ChartListItemUI()
                val newview = ui.createView(AnkoContext.create(parent.context, parent))
                viewHolder = buildChartViewHolder(parent, newview)
                newview.tag = viewHolder
                convertView = newview
            }

            // Set before the listeners are bound, so the click handlers read the chart now shown
            // in this row.
            viewHolder.chart = chart
            viewHolder.chartIndexNumberTextView.text = chart.indexNumber
            viewHolder.chartNameTextView.text = chart.procedureIdentifier

// styling
            if (viewHolder.chart!!.equals(selectedChart)) {
                // The other branch resets to a transparent background, so a recycled view does not
                // keep the selection tint.
                viewHolder.view.setBackgroundColor(Color.parseColor("#3027b8ff"))
            } else {
                viewHolder.view.setBackgroundColor(Color.parseColor("#00FFFFFF"))
            }

            // The overlay button shows only for georeferenced charts that are not taxi charts. The
            // listener is rebound on each bind to capture this row's chart.
            if (chart.hasGeoRef && chart.chartType!!.getNormalizedType() != ChartType.TAXI) {
                viewHolder.showOverlayButton.visibility = View.VISIBLE
                viewHolder.showOverlayButton.setOnClickListener {
                    if (onChartListInteractionListener != null) {
                        onChartListInteractionListener.onChartOverlayButtonClicked(chart)
                    }
                }
            } else {
                viewHolder.showOverlayButton.visibility = View.GONE
            }

            // Show the pinboard state only if the chart's airport is in the current flight
            if (CurrentFlight.loaded && CurrentFlight.isAirportInFlight(chart.icaoAirportIdentifier!!)) {
                viewHolder.addToPinBoardButton.visibility = View.VISIBLE
                var isAlreadyInPinboard = false
                CurrentFlight.pinboard?.let {
                    // Looks up the pinboard's charts for this airport and matches by fileName; an
                    // airport with no entry means the chart is not pinned.
                    val givenChart = it.charts[chart.icaoAirportIdentifier!!]
                            ?.filter { savedChart ->
                                savedChart.fileName == chart.fileName
                            }?.firstOrNull()
                    if (givenChart != null)
                        isAlreadyInPinboard = true
                    if (isAlreadyInPinboard)
                        viewHolder.addToPinBoardButton.setImageDrawable(ContextCompat.getDrawable(viewHolder.view.context, R.drawable.icon_pinboard_added))
                    else
                        viewHolder.addToPinBoardButton.setImageDrawable(ContextCompat.getDrawable(viewHolder.view.context, R.drawable.icon_pinboard_normal))
                }

            } else {
                viewHolder.addToPinBoardButton.visibility = View.GONE
            }

            // Colour and listeners are applied on every bind, since recycled views carry the
            // previous row's settings.
            setupIndexNumberColor(viewHolder, chart)
            setupClickListeners(viewHolder)

        } else if (listItem.listItemType == ChartsListItem.HEADER || listItem.listItemType == ChartsListItem.SUB_HEADER) {
            val viewHolder: HeaderViewHolder

            if (convertView == null) {
                val v = LayoutInflater.from(context).inflate(R.layout.charts_fragment_chartlist_header, parent, false)

                viewHolder = HeaderViewHolder()
                v.tag = viewHolder
                convertView = v
            } else if (convertView.tag.javaClass == ChartsListAdapter.HeaderViewHolder::class.java) {
                viewHolder = convertView.tag as ChartsListAdapter.HeaderViewHolder
            } else {
                val v = LayoutInflater.from(context).inflate(R.layout.charts_fragment_chartlist_header, parent, false)

                viewHolder = HeaderViewHolder()
                v.tag = viewHolder
                convertView = v
            }

            viewHolder.view = convertView as TextView
            viewHolder.view!!.text = listItem.headerText
            viewHolder.view!!.setBackgroundColor(listItem.headerColor)
        }

        return convertView!!
    }

    /**
     * The view from ChartListItemUI must contain all four ids, because the lateinit fields are
     * filled from these lookups.
     */
    private fun buildChartViewHolder(parent: ViewGroup, v: View): ChartViewHolder {
        val viewHolder = ChartViewHolder()
        viewHolder.showOverlayButton = v.findViewById(R.id.chart_view_show_chart_overlay_button)
        viewHolder.chartNameTextView = v.findViewById(ChartListItemUI.chartName)
        viewHolder.chartIndexNumberTextView = v.findViewById(ChartListItemUI.chartIndexNumber)
        viewHolder.addToPinBoardButton = v.findViewById(R.id.add_to_pinboard_button)
        viewHolder.view = v
        return viewHolder
    }

    /**
     * The single ItemFilter instance is shared by every filter request.
     */
    override fun getFilter(): Filter = chartFilter

    private fun setupClickListeners(viewHolder: ChartViewHolder) {

        viewHolder.view?.setOnClickListener {
            // Redraws the rows so the highlight moves to the tapped chart. The listener callback
            // then runs in a background task, and any failure is logged on the UI thread.
            selectedChart = viewHolder.chart

            this@ChartsListAdapter.notifyDataSetChanged()
            task {
                if (onChartListInteractionListener != null) {
                    onChartListInteractionListener.onChartClicked(viewHolder.chart!!)
                }
            }.failUi {
                Log.e(TAG, "Could not open the tapped chart", it)
            }
        }

        // Uses the same airport and fileName match as getView to decide between remove and add.
        // Only an event is posted; the pinboard itself is not changed here. With no pinboard
        // loaded, tapping does nothing. A null chart or airport id throws at the !!.
        viewHolder.addToPinBoardButton.setOnClickListener {
            CurrentFlight.pinboard?.let {
                val currentChart = viewHolder.chart
                val chartFound = it.charts[currentChart?.icaoAirportIdentifier!!]
                        ?.filter { chart ->
                            chart.fileName == viewHolder.chart?.fileName
                        }?.firstOrNull()
                if (chartFound != null)
                    EventBus.getDefault().post(ChartWasRemovedFromPinboardEvent(viewHolder.chart!!))
                else
                    EventBus.getDefault().post(ChartWasAddedToPinboardEvent(viewHolder.chart!!))

                // Redraws so getView re-reads the pinboard and swaps the icon.
                this@ChartsListAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Each of the five normalized types maps to its own colour resource; any other type leaves the
     * text colour as it was.
     */
    private fun setupIndexNumberColor(holder: ChartViewHolder, currentChart: Chart) {
        if (currentChart.chartType!!.getNormalizedType() == ChartType.APPROACH)
            holder.chartIndexNumberTextView.setTextColor(ContextCompat.getColor(holder.view.context, R.color.approach))
        else if (currentChart.chartType!!.getNormalizedType() == ChartType.STAR)
            holder.chartIndexNumberTextView.setTextColor(ContextCompat.getColor(holder.view.context, R.color.star))
        else if (currentChart.chartType!!.getNormalizedType() == ChartType.SID)
            holder.chartIndexNumberTextView.setTextColor(ContextCompat.getColor(holder.view.context, R.color.sid))
        else if (currentChart.chartType!!.getNormalizedType() == ChartType.REF)
            holder.chartIndexNumberTextView.setTextColor(ContextCompat.getColor(holder.view.context, R.color.ref))
        else if (currentChart.chartType!!.getNormalizedType() == ChartType.TAXI)
            holder.chartIndexNumberTextView.setTextColor(ContextCompat.getColor(holder.view.context, R.color.taxi))
    }

    /**
     * Clears the caller-shared list and redraws every row.
     */
    fun clearPinboard() {
        chartsInPinboard.clear()
        notifyDataSetChanged()
    }

    /**
     * Highlights a chart without a tap, so onChartClicked is not called.
     */
    fun setSelectedChart(chart: Chart) {
        selectedChart = chart
        notifyDataSetChanged()
    }

    /**
     * Stored in a chart row view's tag. buildChartViewHolder sets all the lateinit fields, so
     * toString throws if called before that.
     */
    class ChartViewHolder {
        lateinit var chartNameTextView: TextView
        lateinit var chartIndexNumberTextView: TextView
        lateinit var addToPinBoardButton: ImageView
        lateinit var showOverlayButton: ImageView
        lateinit var view: View
        internal var chart: Chart? = null

        override fun toString(): String {
            return super.toString() + " '" + chartNameTextView.text + "'"
        }
    }

    /**
     * getView assigns view on each bind of a header or sub-header row.
     */
    class HeaderViewHolder {
        internal var view: TextView? = null

        override fun toString(): String {
            return super.toString() + " '" + view!!.text + "'"
        }
    }

    /**
     * The constraint is "<types>●<text>", lowercased first. "nobuttonfilter" and "notextfilter"
     * stand for a blank field: dropLastWhile removes an empty trailing field, and index 1 would
     * then not exist. For example, "SID●notextfilter" gives the type text "sid" and an empty free
     * text. A chart passes when the type text contains its normalized type string, so one field
     * can list several types. Free text must be a substring of "fileName procedureIdentifier".
     * When both fields are set, both must match; when only one is set, that one decides.
     */
    private inner class ItemFilter : Filter() {
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults? {
            if (constraint != null) {
                val constraintString = constraint.toString().toLowerCase().split(Regex("●")).dropLastWhile { it.isEmpty() }.toTypedArray()

                var chartTypeText = constraintString[0]
                var freeText = constraintString[1]

                if (chartTypeText == "nobuttonfilter")
                    chartTypeText = ""
                if (freeText == "notextfilter")
                    freeText = ""

                val results = Filter.FilterResults()
// We implement here the filter logic
                val filteredList = ArrayList<Chart>()

                for (i in chartPackageCharts.indices) {
                    val chartType = chartPackageCharts[i].chartType!!.getNormalizedType().toString()
                    val freeTextMatch = "${chartPackageCharts[i].fileName!!.toLowerCase()} ${chartPackageCharts[i].procedureIdentifier!!.toLowerCase()}"

                    if (chartTypeText.isNotEmpty() && freeText.isNotEmpty()) {
                        if (chartTypeText.contains(chartType) && freeTextMatch.contains(freeText))
                            filteredList.add(chartPackageCharts[i])
                    } else {
                        if (chartTypeText.isNotEmpty() && chartTypeText.contains(chartType))
                            filteredList.add(chartPackageCharts[i])
                        else if (freeText.isNotEmpty() && freeTextMatch.contains(freeText))
                            filteredList.add(chartPackageCharts[i])

                    }
                }

                // With both fields blank, the full source list is returned as the same instance,
                // not a copy. createListItems then sorts chartPackageCharts itself in place.
                if (chartTypeText.isEmpty() && freeText.isEmpty()) {
// No filter implemented we return all the list
                    results.values = chartPackageCharts
                    results.count = chartPackageCharts.size
                } else {
                    results.values = filteredList
                    results.count = filteredList.size
                }

                return results
            }
            Log.d(TAG, "Something went terribly wrong when filtering charts")
            // A null constraint yields null results instead of a list.
            return null
        }

        /**
         * Clears and refills the ArrayAdapter storage from the same list createListItems stores in
         * filteredListItems, keeping getItem and getView in step. ChartsWasFilteredEvent is posted
         * only after the redraw request.
         */
        override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
// NOTE: this function is *always* called from the UI thread.
            this@ChartsListAdapter.clear()

            this@ChartsListAdapter.addAll(createListItems(results.values as List<Chart>))



            this@ChartsListAdapter.notifyDataSetChanged()
            EventBus.getDefault().post(ChartsWasFilteredEvent())
        }
    }

    /**
     * itemView must be a TextView, or the cast throws ClassCastException.
     */
    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var header: TextView = itemView as TextView
    }

    /**
     * Orders charts first by ChartType's own compareTo on the normalized type. Within a type, SID
     * and STAR charts compare by procedureIdentifier and all others by indexNumber. A null type or
     * compared field throws at the !!.
     */
    private class ChartComparator : Comparator<Chart> {

        override fun compare(chart1: Chart, chart2: Chart): Int {
            val chartType1 = chart1.chartType?.getNormalizedType()
            val chartType2 = chart2.chartType?.getNormalizedType()
            val order = chartType1!!.compareTo(chartType2!!)

            if (order != 0) {
                return order
            } else {
                return if (chart1.chartType!!.getNormalizedType() == ChartType.SID || chart1.chartType!!.getNormalizedType() == ChartType.STAR)
                    chart1.procedureIdentifier!!.compareTo(chart2.procedureIdentifier!!)
                else
                    chart1.indexNumber!!.compareTo(chart2.indexNumber!!)
            }
        }
    }
}
