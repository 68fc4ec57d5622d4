/*
 * Shows a list of Flight rows, each with a route name, airport pair, last-updated date and a
 * swipe-out delete button. Because row holders are reused, every bind first resets colours, swipe,
 * indicator and click handling to their defaults. It then highlights the row whose id matches
 * CurrentFlight, if one is loaded. Deleting a row removes it from the list the adapter was given,
 * notifies the RecyclerView, and then reports the flight to the delegate.
 */
package com.jaltetix.charts.modules.main.fragments.flights

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.jaltetix.charts.R
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.singletons.CurrentFlight

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.jetbrains.anko.textColor
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

/**
 * [RecyclerView.Adapter] that can display a Flight.
 */
class FlightsRecyclerViewAdapter(
    private val flights: MutableList<Flight>,
    private val clickDelegate: FlightFragmentDelegate
) : RecyclerView.Adapter<FlightsRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.open_flights_fragment_listitem, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = flights[position]

        // The modified time is preferred and the created time is the fallback; the date label
        // shows whichever is non-null.
        val date = item.modified ?: item.created
        holder.flight = item
        holder.routeNameTextView.text = item.name
        holder.icaoNamesTextView.text = item.departureAirport+" – "+item.destinationAirport
        // If the date is null or does not match the pattern (milliseconds plus a numeric zone
        // offset), parsing throws and the label is left blank.
        try {
            val patternFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            val formatter = SimpleDateFormat("dd MMMM, yyyy", Locale.getDefault())
            // The Joda value becomes a Calendar so SimpleDateFormat can render it in the default
            // locale as day, full month name and year.
            val dateTime: Calendar = DateTime(patternFormatter.parseDateTime(date)).toCalendar(Locale.getDefault())
            holder.dateTextView.text = "Last updated: "+formatter.format(dateTime.time)
        }
        catch(e: Exception) {
            holder.dateTextView.text = ""
        }

        // These resets must come first: without them, a recycled holder that last showed the
        // current flight would keep its highlight colour, hidden indicator and disabled swipe.
        holder.routeNameTextView.textColor = ContextCompat.getColor(holder.routeNameTextView.context, R.color.white)
        holder.icaoNamesTextView.textColor = ContextCompat.getColor(holder.routeNameTextView.context, R.color.white)
        // Restores the colour list the layout gave the date view, captured when the holder was
        // built.
        holder.dateTextView.setTextColor(holder.defaultDateColors)
        holder.swipeIndicator.visibility = View.VISIBLE
        holder.swipeLayout.setCanLeftSwipe(true)
        holder.contentView.setOnClickListener {
            clickDelegate.onFlightSelected(holder.flight)
        }
        // Only the row whose id equals the loaded flight's id is recoloured, locked against
        // swiping and given a click listener that does nothing.
        if (CurrentFlight.loaded) {
            val selectedColor = ContextCompat.getColor(holder.routeNameTextView.context, R.color.selection_color)
            if (item.id == CurrentFlight.flight.id) {
                holder.routeNameTextView.textColor = selectedColor
                holder.icaoNamesTextView.textColor = selectedColor
                holder.dateTextView.textColor = selectedColor
                holder.swipeIndicator.visibility = View.GONE
                holder.swipeLayout.setCanLeftSwipe(false)
                // The currently loaded flight ignores clicks
                holder.contentView.setOnClickListener {
                }
            }
        }

        holder.deleteButton.setOnClickListener {
            // The index is looked up from the bound flight at click time, not from the bind
            // position, because earlier removals may have shifted this row.
            val position = flights.indexOf(holder.flight)
            flights.remove(holder.flight)
            notifyItemRemoved(position)
            clickDelegate.onFlightDeleted(holder.flight)
        }

    }

    /**
     * Removes by index, then rebinds the rows from that position onward so they pick up their new
     * positions.
     */
    fun removeItem(position: Int) {
        flights.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, flights.size)
    }

    override fun getItemCount(): Int = flights.size

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Assigned in onBindViewHolder, so it is set before any of the row's click listeners can
         * run.
         */
        lateinit var flight: Flight
        val routeNameTextView: TextView = view.findViewById(R.id.flight_name_textview)
        val icaoNamesTextView: TextView = view.findViewById(R.id.flight_airports_textview)
        val dateTextView: TextView = view.findViewById(R.id.date_textview)
        /**
         * Captured once from the inflated layout, so it keeps the layout's colour rather than any
         * highlight applied later.
         */
        val defaultDateColors = dateTextView.textColors
        val deleteButton: RelativeLayout = view.findViewById(R.id.right)
        val contentView: RelativeLayout = view.findViewById(R.id.content)
        val swipeIndicator: RelativeLayout = view.findViewById(R.id.swipe_indicator)
        val swipeLayout: EasySwipeMenuLayout = view.findViewById(R.id.swipe_layout)

        override fun toString(): String {
            return super.toString() + " '" + routeNameTextView.text + "'"
        }
    }
}
