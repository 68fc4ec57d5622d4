/*
 * Binds one super-search result row: the item's type picks which nullable payload of the
 * SuperSearchListItem supplies the row's text, icon and click action. Clicks go to the listener
 * passed in at construction, with a separate callback for each kind of item. RecyclerView reuses
 * this holder for different items, so bindViews overwrites the text, icon and row click listener
 * on every matched type and resets the charts button before deciding whether to show it.
 */
package com.jaltetix.charts.modules.main.fragments.supersearch

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaltetix.charts.R

class SuperSearchResultViewHolder(itemView: View, listener: SuperSearchAdapter.SuperSearchOnItemClickListener) : RecyclerView.ViewHolder(itemView), SuperSearchViewHolder {
    val presentationText: TextView = itemView.findViewById(R.id.super_search_name_textview)
    val openChartsButton: ImageView = itemView.findViewById(R.id.super_search_open_charts_button)
    val icon: ImageView = itemView.findViewById(R.id.filter_item_icon)
    val clickListener: SuperSearchAdapter.SuperSearchOnItemClickListener = listener

    override fun bindViews(listItem: SuperSearchListItem) {
        // Hidden first because a reused view may still show the button from an earlier airport
        // row; only the airport branch makes it visible again.
        openChartsButton.visibility = View.GONE
        when (listItem.type) {
            SuperSearchListItem.SuperSearchItemType.AIRPORT -> {
                // The !! means the payload matching the type must be set; an AIRPORT item with a
                // null airport throws NullPointerException here, and the same holds for each
                // branch below.
                presentationText.text = listItem.airport!!.presentationText
                // Only a charts value of exactly 1 shows the button; 0 or any other number leaves
                // it GONE from the reset above.
                if (listItem.airport.charts == 1) {
                    openChartsButton.visibility = View.VISIBLE
                    // A hidden (GONE) button cannot be clicked, so a listener left over from an
                    // earlier airport does no harm on rows that keep it hidden.
                    openChartsButton.setOnClickListener {
                        clickListener.onAirportChartsButtonClicked(listItem.airport)
                    }
                }

                // Setting the row listener on each bind replaces the one from the previous item,
                // so a tap reports the item now shown.
                itemView.setOnClickListener {
                    clickListener.onAirportClicked(listItem.airport)
                }

                icon.setImageResource(R.drawable.icon_airport)
            }

            SuperSearchListItem.SuperSearchItemType.WAYPOINT -> {
                presentationText.text = listItem.waypoint!!.presentationText
                itemView.setOnClickListener {
                    clickListener.onWaypointClicked(listItem.waypoint)
                }

                icon.setImageResource(R.drawable.icon_waypoint)
            }

            // The VHF icon comes from an exact string match on the navaid type. For example,
            // "VOR/DME" gets the VOR-DME icon, while "VOR" without the slash falls through to the
            // fallback and still ends up with the VOR icon.
            SuperSearchListItem.SuperSearchItemType.VHF -> {
                presentationText.text = listItem.vhfNavaid!!.presentationText
                itemView.setOnClickListener {
                    clickListener.onVhfNavaidClicked(listItem.vhfNavaid)
                }

                // Unknown navaid types fall back to the VOR icon
                when (listItem.vhfNavaid.type) {
                    "DME" -> icon.setImageResource(R.drawable.icon_dme)
                    "VOR/" -> icon.setImageResource(R.drawable.icon_vor)
                    "TACAN" -> icon.setImageResource(R.drawable.icon_tacan)
                    "VOR/TACAN" -> icon.setImageResource(R.drawable.icon_vortac)
                    "VOR/DME" -> icon.setImageResource(R.drawable.icon_vor_dme)
                    else -> icon.setImageResource(R.drawable.icon_vor)
                }
            }

            SuperSearchListItem.SuperSearchItemType.NDB -> {
                presentationText.text = listItem.ndbNavaid!!.presentationText
                itemView.setOnClickListener {
                    clickListener.onNdbNavaidClicked(listItem.ndbNavaid)
                }

                icon.setImageResource(R.drawable.icon_ndb)
            }

            SuperSearchListItem.SuperSearchItemType.AIRWAY -> {
                presentationText.text = listItem.airway!!.presentationText
                itemView.setOnClickListener {
                    clickListener.onAirwayClicked(listItem.airway)
                }

                icon.setImageResource(R.drawable.icon_airway)
            }

            // Airway segments use the same icon as airways and differ only in their callback,
            // onAirwaySegmentClicked.
            SuperSearchListItem.SuperSearchItemType.AIRWAY_SEGMENT -> {
                presentationText.text = listItem.airwaySegment!!.presentationText
                itemView.setOnClickListener {
                    clickListener.onAirwaySegmentClicked(listItem.airwaySegment)
                }

                icon.setImageResource(R.drawable.icon_airway)
            }

            // Controlled, restrictive and flight information region items all use the sector icon,
            // so only the text and the callback tell them apart.
            SuperSearchListItem.SuperSearchItemType.CONTROLLED_AIRSPACE -> {
                presentationText.text = listItem.controlledAirspace!!.presentationText
                itemView.setOnClickListener {
                    clickListener.onControlledAirspaceClicked(listItem.controlledAirspace)
                }

                icon.setImageResource(R.drawable.icon_sector)
            }

            SuperSearchListItem.SuperSearchItemType.RESTRICTIVE_AIRSPACE -> {
                presentationText.text = listItem.restrictiveAirspace!!.presentationText
                itemView.setOnClickListener {
                    clickListener.onRestrictiveAirspaceClicked(listItem.restrictiveAirspace)
                }

                icon.setImageResource(R.drawable.icon_sector)
            }

            SuperSearchListItem.SuperSearchItemType.FLIGHT_INFORMATION_REGION -> {
                presentationText.text = listItem.flightInformationRegion!!.presentationText
                itemView.setOnClickListener {
                    clickListener.onFlightInformationRegionClicked(listItem.flightInformationRegion)
                }

                icon.setImageResource(R.drawable.icon_sector)
            }

            SuperSearchListItem.SuperSearchItemType.HOLDINGPATTERN -> {
                presentationText.text = listItem.holdingPattern!!.presentationText
                itemView.setOnClickListener {
                    clickListener.onHoldingPatternClicked(listItem.holdingPattern)
                }

                icon.setImageResource(R.drawable.icon_holding_pattern)
            }
            else -> {}
        }
    }

}
