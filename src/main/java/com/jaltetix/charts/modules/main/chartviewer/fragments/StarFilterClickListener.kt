/*
 * Puts the chart list into STAR filter mode: the overview button is restyled and rewired to post a
 * STAR ShowOverviewEvent, then only the STAR filter button stays enabled and the current filter
 * string is reapplied. The event uses CurrentFlight's cached STARs for the destination airport,
 * and otherwise data loaded from FmsRepo in the background.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import com.jaltetix.charts.R
import com.jaltetix.charts.events.map.OverviewType
import com.jaltetix.charts.events.map.ShowOverviewEvent
import com.jaltetix.charts.network.repos.FmsRepo
import com.jaltetix.charts.singletons.CurrentFlight
import nl.komponents.kovenant.task
import nl.komponents.kovenant.then
import nl.komponents.kovenant.ui.successUi
import org.greenrobot.eventbus.EventBus

class StarFilterClickListener(private val fragment: AirportChartListFragment): View.OnClickListener{
    override fun onClick(v: View?) {
        fragment.overviewButton.text = "Show Overview"
        fragment.overviewButton.strokeColor = ColorStateList.valueOf(
            ContextCompat.getColor(
                fragment.overviewButton.context,
                R.color.star
            )
        )
        // This replaces whatever listener the overview button had, so later taps show STARs.
        fragment.overviewButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val icao = fragment.airport!!.icaoAirportIdentifier
                val destination = CurrentFlight.destination
                if(icao == destination?.identifier){
                    // Uses the STARs cached in CurrentFlight, with the flag true, instead of
                    // querying FmsRepo.
                    EventBus.getDefault().post(ShowOverviewEvent(OverviewType.STAR,true, CurrentFlight.stars, CurrentFlight.destination!!))
                } else {
                    task {
                        FmsRepo.getAirport(fragment.airport!!.icaoAirportIdentifier!!)
                    } then {
                        val runways = FmsRepo.getRunwaysForAirport(fragment.airport!!.icaoAirportIdentifier!!)
                        val subSetLabels: MutableList<String> = mutableListOf()

                        runways?.forEach {
                            subSetLabels.add(it.runwayIdentifier)
                        }
                        // Runway identifiers are gathered into a list and stored on the fetched
                        // airport, so runways 09 and 27 become [09, 27]. A null runway result
                        // leaves the list empty.
                        it?.runways = subSetLabels
                        Pair(it, FmsRepo.getStarsForAirport(fragment.airport!!.icaoAirportIdentifier!!))
                    } successUi {
                        // Posts only when the airport lookup returned non-null.
                        it.first?.let { airport -> EventBus.getDefault().post(ShowOverviewEvent(OverviewType.STAR,false, it.second, airport)) }
                    }
                }
            }
        })

        fragment.disableAllFilterButtons()
        fragment.enableFilterButton(fragment.starFilterButton)
        fragment.starFilter = true
        fragment.filterCharts(fragment.currentFilterString)
    }
}
