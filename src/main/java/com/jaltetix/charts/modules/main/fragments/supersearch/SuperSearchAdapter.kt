/*
 * Shows search results in a RecyclerView as one flat list in which header rows and result rows sit
 * side by side, told apart by each item's type value. onCreateViewHolder picks a header or result
 * holder from that value, and onBindViewHolder passes each row to its holder's bindViews. The
 * KmStickyListener callbacks read the same list to find the header above any position, so the
 * library can pin it at the top. setSearchResult replaces the whole list and forces a full rebind.
 */
package com.jaltetix.charts.modules.main.fragments.supersearch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.kodmap.library.kmrecyclerviewstickyheader.KmStickyListener
import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.inflate
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.Airway
import com.jaltetix.charts.models.navdata.AirwaySegment
import com.jaltetix.charts.models.navdata.ControlledAirspace
import com.jaltetix.charts.models.navdata.FlightInformationRegion
import com.jaltetix.charts.models.navdata.HoldingPattern
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.RestrictiveAirspace
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint

class SuperSearchAdapter(
    val context: Context,
    var resultList: List<SuperSearchListItem>,
    val listener: SuperSearchOnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), KmStickyListener {

    /**
     * The view type is the enum's Int value; for example, HEADER gives 1, which onCreateViewHolder
     * compares against.
     */
    override fun getItemViewType(position: Int): Int {
        return resultList[position].type.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any other value (2 through 11) gets the result row layout.
        if (viewType == SuperSearchListItem.SuperSearchItemType.HEADER.value) {
            return SuperSearchHeaderViewHolder(parent.inflate(R.layout.super_search_list_header), this.listener)
        }
        return SuperSearchResultViewHolder(parent.inflate(R.layout.super_search_list_item), this.listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both holder kinds built in onCreateViewHolder must implement SuperSearchViewHolder, or
        // this cast throws ClassCastException.
        val viewholder: SuperSearchViewHolder = holder as SuperSearchViewHolder
        viewholder.bindViews(resultList[position])
    }

    override fun getItemCount(): Int {
        return resultList.size
    }

    /**
     * Set new data for display
     */
    fun setSearchResult(result: List<SuperSearchListItem>) {
        this.resultList = result
        // No diff is computed, so every row is rebound; without this call the RecyclerView keeps
        // the old item count and rows.
        notifyDataSetChanged()
    }

    /**
     * Click callbacks for the different kinds of search results
     */
    interface SuperSearchOnItemClickListener {
        fun onAirportClicked(airport: Airport)
        fun onVhfNavaidClicked(vhfNavaid: VhfNavaid)
        fun onNdbNavaidClicked(ndbNavaid: NdbNavaid)
        fun onAirportChartsButtonClicked(airport: Airport)
        fun onWaypointClicked(waypoint: Waypoint)
        fun onHoldingPatternClicked(holdingPattern: HoldingPattern)
        fun onAirwayClicked(airway: Airway)
        fun onRestrictiveAirspaceClicked(restrictiveAirspace: RestrictiveAirspace)
        fun onControlledAirspaceClicked(controlledAirspace: ControlledAirspace)
        fun onAirwaySegmentClicked(airwaySegment: AirwaySegment)
        fun onFlightInformationRegionClicked(flightInformationRegion: FlightInformationRegion)
    }

    /**
     * Implement KmStickyListener and override its methods
     */
    override fun isHeader(itemPosition: Int?): Boolean? {
        // A null or negative position, such as -1 (RecyclerView.NO_POSITION), answers false
        // instead of indexing the list.
        return itemPosition != null && itemPosition >= 0 && resultList[itemPosition].type == SuperSearchListItem.SuperSearchItemType.HEADER
    }

    override fun getHeaderPositionForItem(itemPosition: Int?): Int? {
        itemPosition?.let {
            // Walks back from the item itself, so a header returns its own position; with [H0, A1,
            // A2, H3, W4], position 4 finds 3, while position 2 checks 2 and 1 and falls through
            // to 0.
            for (headerPos in it downTo 1) {
                // isHeader above always returns a non-null Boolean, so the !! only unwraps it.
                if (isHeader(headerPos)!!) {
                    return headerPos
                }
            }
        }
        // Index 0 is never tested in the loop; row 0 is the result for a null position and for any
        // item with no header between itself and index 1.
        return 0
    }

    override fun bindHeaderData(header: View?, headerPosition: Int?) {
        // The header view comes from getHeaderLayout, so it has the same text view id as inline
        // header rows.
        val textView: TextView? = header?.findViewById(R.id.super_search_header_textview)
        headerPosition?.run {
            // Reading header throws if that row's lateinit header was never assigned.
            textView?.text = resultList[this].header
        }
    }

    override fun getHeaderLayout(headerPosition: Int?): Int? {
        // The same layout is used for every position, so the pinned header looks like the inline
        // header rows.
        return R.layout.super_search_list_header
    }


}
