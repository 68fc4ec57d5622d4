/*
 * Keeps a flight's pinned charts grouped by airport ICAO code and turns them into display rows for
 * the origin, destination and alternate airports. add and remove edit the per-airport lists in
 * charts. listItems calls sort before building rows, so reading it also reorders the stored lists
 * in place. getAllCharts returns the same airports' charts in origin, destination, alternate order
 * without sorting.
 */
package com.jaltetix.charts.models.flights

import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.charts.ChartType
import com.jaltetix.charts.helpers.AlphaNumComparator
import com.jaltetix.charts.modules.main.fragments.pinboard.PinboardListItem

import java.util.ArrayList
import java.util.Comparator
import java.util.LinkedHashMap

class Pinboard {

    var originIcao: String = ""
    var destinationIcao: String = ""
    var alternateIcaos: MutableList<String> = ArrayList()
    /**
     * Keyed by each chart's airport identifier in insertion order; add accepts any airport, but
     * listItems and getAllCharts read only origin, destination and alternates.
     */
    var charts: MutableMap<String, MutableList<Chart>> = LinkedHashMap()

    /**
     * Rows come from the origin, then the destination, then each alternate in list order, and an
     * airport with a missing or empty list adds no header; e.g. an origin with two charts and an
     * empty destination list gives header, chart, chart.
     */
    val listItems: List<PinboardListItem>
        get() {
            sort()

            val items = ArrayList<PinboardListItem>()

            appendListItemsFromAirport(originIcao, items)
            appendListItemsFromAirport(destinationIcao, items)

            for (airportIcao in alternateIcaos.orEmpty()) {
                if (charts[airportIcao] != null) {
                    appendListItemsFromAirport(airportIcao, items)
                }
            }

            return items
        }

    private fun appendListItemsFromAirport(airportIcao: String, listItems: MutableList<PinboardListItem>) {
        if (charts[airportIcao] == null || charts.getValue(airportIcao).isEmpty()) {
            return
        }

        val categoryItem = PinboardListItem(PinboardListItem.ItemType.HEADER)
        categoryItem.icao = airportIcao
        listItems.add(categoryItem)

        charts[airportIcao]?.forEach {
            val pinboardItem = PinboardListItem(PinboardListItem.ItemType.CHART)
            pinboardItem.chart = it
            listItems.add(pinboardItem)
        }
    }

    /**
     * The same chart added twice is stored twice. Creating an airport's list on first use needs a
     * non-null identifier, or the !! throws.
     */
    fun add(chart: Chart) {
        if (!charts.containsKey(chart.icaoAirportIdentifier)) {
            charts[chart.icaoAirportIdentifier!!] = ArrayList()
        }

        charts[chart.icaoAirportIdentifier]?.add(chart)
    }

    /**
     * Matches by fileName rather than identity and removes only the first match; the airport's
     * list stays in the map even after it becomes empty.
     */
    fun remove(chart: Chart) {
        val chartToRemove = charts[chart.icaoAirportIdentifier]?.find {
            it.fileName == chart.fileName
        }

        chartToRemove?.let {
            charts[chart.icaoAirportIdentifier]?.remove(it)
        }
    }

    fun sort() {
        for ((_, airportCharts) in charts) {
            sortCharts(airportCharts)
        }
    }

    fun getAllCharts(): List<Chart> {
        val allCharts = ArrayList<Chart>()
        charts[originIcao]?.let { allCharts.addAll(it) }
        charts[destinationIcao]?.let { allCharts.addAll(it) }

        for (alternateIcao in alternateIcaos.orEmpty()) {
            charts[alternateIcao]?.let { allCharts.addAll(it) }
        }

        return allCharts
    }

    private fun sortCharts(charts: MutableList<Chart>) {
        // This sort is stable and orders by normalized type, then by procedureIdentifier; the
        // later AlphaNumComparator sort of each group sets the final order, and this order
        // survives only where that comparator ties.
        charts.sortWith(ChartComparator())

        val referenceList = ArrayList<Chart>()
        val starList = ArrayList<Chart>()
        val approachList = ArrayList<Chart>()
        val taxiList = ArrayList<Chart>()
        val sidList = ArrayList<Chart>()

        for (chart in charts) {
            when (chart.chartType?.getNormalizedType()) {
                ChartType.REF -> referenceList.add(chart)
                ChartType.STAR -> starList.add(chart)
                ChartType.APPROACH -> approachList.add(chart)
                ChartType.TAXI -> taxiList.add(chart)
                ChartType.SID -> sidList.add(chart)
            }
        }

        // The list is rebuilt from the groups in the fixed order REF, STAR, APPROACH, TAXI, SID.
        charts.clear()

        if (referenceList.isNotEmpty()) {
            referenceList.sortWith(AlphaNumComparator())
            charts.addAll(referenceList)
        }

        if (starList.isNotEmpty()) {
            starList.sortWith(AlphaNumComparator())
            charts.addAll(starList)
        }

        if (approachList.isNotEmpty()) {
            approachList.sortWith(AlphaNumComparator())
            charts.addAll(approachList)
        }

        if (taxiList.isNotEmpty()) {
            taxiList.sortWith(AlphaNumComparator())
            charts.addAll(taxiList)
        }

        if (sidList.isNotEmpty()) {
            sidList.sortWith(AlphaNumComparator())
            charts.addAll(sidList)
        }
    }

    private inner class ChartComparator : Comparator<Chart> {
        /**
         * Both charts need a chart type and a procedure identifier, or the !! throws
         * NullPointerException.
         */
        override fun compare(chart1: Chart, chart2: Chart): Int {
            val chartTypeCompare =
                chart1.chartType?.getNormalizedType()!!.compareTo(chart2.chartType?.getNormalizedType()!!)
            if (chartTypeCompare != 0) {
                return chartTypeCompare
            }

            return chart1.procedureIdentifier!!.compareTo(chart2.procedureIdentifier!!)
        }
    }
}
