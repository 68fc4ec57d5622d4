package com.jaltetix.charts.models.flights

import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.charts.ChartType
import com.jaltetix.charts.modules.main.fragments.pinboard.PinboardListItem

import java.util.ArrayList
import java.util.Comparator
import java.util.LinkedHashMap

/**
 * Charts pinned for one flight, grouped by airport ICAO. Reads go origin, destination, then
 * alternates, so charts stored under any other key are never returned.
 */
class Pinboard {

    var originIcao: String = ""
    var destinationIcao: String = ""
    var alternateIcaos: List<String> = ArrayList()
    var charts: MutableMap<String, MutableList<Chart>> = LinkedHashMap()

    /**
     * Each read first sorts every airport's list in place, so reading reorders the stored charts.
     * Airports with no charts get no header.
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

    /**
     * Adds one HEADER item, then one CHART item per chart. A missing or empty list adds nothing.
     */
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
     * The chart's airport identifier must be non-null, or the !! throws when no list exists yet.
     */
    fun add(chart: Chart) {
        if (!charts.containsKey(chart.icaoAirportIdentifier)) {
            charts[chart.icaoAirportIdentifier!!] = ArrayList()
        }

        charts[chart.icaoAirportIdentifier]?.add(chart)
    }

    /**
     * Matches by file name and removes only the first match. An emptied list stays in the map.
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

    /**
     * Unlike listItems this does not sort. It keeps each list's current order, grouped origin,
     * destination, then alternates.
     */
    fun getAllCharts(): List<Chart> {
        val allCharts = ArrayList<Chart>()
        charts[originIcao]?.let { allCharts.addAll(it) }
        charts[destinationIcao]?.let { allCharts.addAll(it) }

        for (alternateIcao in alternateIcaos.orEmpty()) {
            charts[alternateIcao]?.let { allCharts.addAll(it) }
        }

        return allCharts
    }

    /**
     * Sorts the given list in place. ChartComparator throws if a chart lacks a normalized type or
     * a procedure identifier.
     */
    private fun sortCharts(charts: MutableList<Chart>) {
        // sortWith is stable, so this type-then-procedure order settles ties left by the index
        // sorts below.
        charts.sortWith(ChartComparator())

        val referenceList = ArrayList<Chart>()
        val starList = ArrayList<Chart>()
        val approachList = ArrayList<Chart>()
        val taxiList = ArrayList<Chart>()
        val sidList = ArrayList<Chart>()

        // Only these five types are kept. A chart with any other or null normalized type is
        // dropped when the list is rebuilt.
        for (chart in charts) {
            when (chart.chartType?.normalizedType) {
                ChartType.REF -> referenceList.add(chart)
                ChartType.STAR -> starList.add(chart)
                ChartType.APPROACH -> approachList.add(chart)
                ChartType.TAXI -> taxiList.add(chart)
                ChartType.SID -> sidList.add(chart)
            }
        }

        charts.clear()

        // The final order is reference, STAR, approach, taxi, then SID, each sorted by index
        // number.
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
        override fun compare(chart1: Chart, chart2: Chart): Int {
            val chartTypeCompare =
                chart1.chartType?.normalizedType!!.compareTo(chart2.chartType?.normalizedType!!)
            if (chartTypeCompare != 0) {
                return chartTypeCompare
            }

            return chart1.procedureIdentifier!!.compareTo(chart2.procedureIdentifier!!)
        }
    }

    private inner class AlphaNumComparator : Comparator<Chart> {
        override fun compare(c1: Chart, c2: Chart): Int {
            // A missing index number compares equal to anything, so such charts keep their earlier
            // order.
            val n1 = c1.indexNumber ?: return 0
            val n2 = c2.indexNumber ?: return 0


            var thisMarker = 0
            var thatMarker = 0
            val s1Length = n1.length
            val s2Length = n2.length

            // Compares alternating runs of digits and non-digits pairwise. For example, "10-2" vs
            // "10-10": "10" and "-" match, then 2 < 10 gives a negative result.
            while (thisMarker < s1Length && thatMarker < s2Length) {
                val thisChunk = getChunk(n1, s1Length, thisMarker)
                thisMarker += thisChunk.length

                val thatChunk = getChunk(n2, s2Length, thatMarker)
                thatMarker += thatChunk.length

                // If both chunks contain numeric characters, sort them numerically
                var result = 0
                // The longer digit run wins, so leading zeros count: "09" sorts after "9".
                if (isDigit(thisChunk[0]) && isDigit(thatChunk[0])) {
                    // Simple chunk comparison by length.
                    val thisChunkLength = thisChunk.length
                    result = thisChunkLength - thatChunk.length
                    // If equal, the first different number counts
                    if (result == 0) {
                        for (i in 0 until thisChunkLength) {
                            result = thisChunk[i] - thatChunk[i]
                            if (result != 0) {
                                return result
                            }
                        }
                    }
                } else {
                    // Mixed or non-digit runs compare as plain case-sensitive strings, so, for
                    // example, digits sort before letters.
                    result = thisChunk.compareTo(thatChunk)
                }

                if (result != 0) {
                    return result
                }
            }

            // When all compared runs are equal, the shorter index sorts first, for example "10"
            // before "10A".
            return s1Length - s2Length
        }

        private fun isDigit(ch: Char): Boolean {
            return ch in '0'..'9'
        }

        /**
         * Returns the run of digits or non-digits that starts at [marker].
         */
        private fun getChunk(s: String, slength: Int, marker: Int): String {
            // Requires marker < slength, which the caller's loop ensures, so the chunk is never
            // empty and thisChunk[0] is valid.
            val chunk = StringBuilder()
            val c = s[marker]
            chunk.append(c)
            var i = marker + 1
            if (isDigit(c)) {
                while (i < slength) {
                    val c0 = s[i]
                    if (!isDigit(c0)) break
                    chunk.append(c0)
                    i++
                }
            } else {
                while (i < slength) {
                    val c0 = s[i]
                    if (isDigit(c0)) break
                    chunk.append(c0)
                    i++
                }
            }
            return chunk.toString()
        }
    }
}
