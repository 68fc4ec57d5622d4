/*
 * Orders Flight objects by parsed modified timestamp or by name, ascending or descending. setMode
 * and setOrder configure one instance in place and return it for chaining before it is passed to a
 * sort. The defaults are NAME and DESC.
 */
package com.jaltetix.charts.modules.main.fragments.flights

import com.jaltetix.charts.models.flights.Flight
import org.joda.time.DateTime
import java.util.Comparator

class FlightsComparator : Comparator<Flight> {

    companion object {
        const val DATE = 0
        const val NAME = 1
        const val ASC = 2
        const val DESC = 3
    }

    private var mode = NAME
    private var order = DESC

    override fun compare(f1: Flight, f2: Flight): Int {
        // Any mode other than DATE or NAME falls back to date ordering.
        return when (mode) {
            DATE -> sortByDate(f1, f2, order)
            NAME -> sortByName(f1, f2, order)
            else -> sortByDate(f1, f2, order)
        }
    }

    /**
     * The third argument receives the sort order, and anything but ASC sorts newest first. Each
     * comparison parses modified again, so it must be a string DateTime.parse accepts.
     */
    private fun sortByDate(f1: Flight, f2: Flight, mode: Int): Int {
        val f1Date = DateTime.parse(f1.modified)
        val f2Date = DateTime.parse(f2.modified)
        return when (mode) {
            ASC -> f1Date.compareTo(f2Date)
            else -> f2Date.compareTo(f1Date)
        }
    }

    private fun sortByName(f1: Flight, f2: Flight, mode: Int): Int {
        val f1Name = f1.name
        val f2Name = f2.name
        // Descending order comes from swapping the operands rather than negating the result.
        return when (mode) {
            ASC -> f1Name.compareTo(f2Name)
            else -> f2Name.compareTo(f1Name)
        }
    }

    /**
     * Changes state in place, so a shared instance affects every sort that uses it.
     */
    fun setMode(mode: Int): FlightsComparator {
        this.mode = mode
        return this
    }

    fun setOrder(order: Int): FlightsComparator {
        this.order = order
        return this
    }

}
