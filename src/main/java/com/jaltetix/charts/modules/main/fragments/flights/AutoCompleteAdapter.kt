/*
 * Supplies airport suggestions for an autocomplete field. The filter searches every airport in
 * RuntimeModel.airports and keeps those whose name or ICAO code matches the typed text. It puts
 * ICAO-prefix matches first and caps the list at five. publishResults then swaps that list into
 * resultList, which getCount, getItem and getView all read.
 */
package com.jaltetix.charts.modules.main.fragments.flights

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.capitalizeWords
import com.jaltetix.charts.models.charts.ChartAirport
import com.jaltetix.charts.singletons.RuntimeModel

class AutoCompleteAdapter(private val context: Context) : BaseAdapter(), Filterable {

    /**
     * Replaced only by publishResults with a non-empty result; an empty search leaves the previous
     * suggestions in place and only invalidates the view.
     */
    private var resultList: List<ChartAirport> = listOf()

    override fun getCount(): Int {
        return resultList.size
    }

    override fun getItem(index: Int): String {
        // Returns the ICAO code rather than the displayed label, so every listed airport needs
        // icaoAirportIdentifier set.
        return resultList[index].icaoAirportIdentifier!!
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        // Inflates a new row only when there is no recycled view to reuse.
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.custom_autocomplete_item, parent, false)
        }

        val textView: TextView? = convertView?.findViewById(R.id.textView)
        val chartAirport = resultList[position]
        // Name and city are compared after lower-casing and capitalizing, and the city is dropped
        // when it repeats the name: name "LONDON" with city "london" gives "EGLL | London,
        // <country>" rather than London twice.
        if (chartAirport.airportName!!.toLowerCase().capitalizeWords() == chartAirport.city!!.toLowerCase()
                .capitalizeWords()
        ) {
            textView?.text = "${chartAirport.icaoAirportIdentifier} | ${chartAirport.airportName!!.toLowerCase()
                .capitalizeWords()}, ${chartAirport.countryName}"
        } else {
            textView?.text = "${chartAirport.icaoAirportIdentifier} | ${chartAirport.airportName!!.toLowerCase()
                .capitalizeWords()}, ${chartAirport.city!!.toLowerCase().capitalizeWords()}, ${chartAirport.countryName}"
        }
        return convertView!!
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val filterResults = FilterResults()
                // A null constraint yields empty results, which publishResults treats as no match.
                if (constraint != null) {
                    val chartAirports = RuntimeModel.airports.values

                    // Keeps airports whose name contains the text or whose ICAO code starts with
                    // it, ignoring case; "eg" matches ICAO EGLL and any name containing "eg".
                    val filteredList: ArrayList<ChartAirport> = chartAirports.filter {
                        it.airportName!!.toLowerCase().contains(constraint.toString().toLowerCase()) || it.icaoAirportIdentifier!!.toLowerCase()
                            .startsWith(constraint.toString().toLowerCase())
                    }.toCollection(ArrayList())

                    // Sort the filtered list so that airports whose ICAO codes begin with the entered string appear first
                    val sortedList =
                        filteredList.sortedWith(Comparator<ChartAirport> { airport1, airport2 ->
                            val airport1IcaoStartsWithEnteredString =
                                airport1.icaoAirportIdentifier!!.toLowerCase()
                                    .startsWith(constraint.toString().toLowerCase())
                            val airport2IcaoStartsWithEnteredString =
                                airport2.icaoAirportIdentifier!!.toLowerCase()
                                    .startsWith(constraint.toString().toLowerCase())
                            // Returning 1 sorts a prefix match after a non-match, and the
                            // reversed() below moves prefix matches to the front, so take(5) fills
                            // its slots with them first. Reversal also flips the original order
                            // inside each group.
                            when {
                                airport1IcaoStartsWithEnteredString && !airport2IcaoStartsWithEnteredString -> 1
                                !airport1IcaoStartsWithEnteredString && airport2IcaoStartsWithEnteredString -> -1
                                else -> 0
                            }
                        }).reversed().take(5)

                    // Stored as an ArrayList because publishResults casts values back to that
                    // type.
                    filterResults.values = ArrayList(sortedList)
                    filterResults.count = sortedList.size
                }
                return filterResults
            }

            @Suppress("UNCHECKED_CAST")
            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // On zero matches the old list stays and the view is told its data is invalid.
                if (results != null && results.count > 0) {
                    resultList = results.values as ArrayList<ChartAirport>
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }


        }
    }


}
