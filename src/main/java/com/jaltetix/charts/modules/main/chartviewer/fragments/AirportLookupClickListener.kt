/*
 * On click, fetches the fragment's airport from FmsRepo in a background Kovenant task and hands
 * the result to PostAirportInteractionHandler on the UI thread.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

import android.view.View
import com.jaltetix.charts.network.repos.FmsRepo
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.successUi

class AirportLookupClickListener(private val fragment: AirportChartListFragment, private val view: View) : View.OnClickListener{
    override fun onClick(v: View?) {
        task {
            FmsRepo.getAirport(fragment.airport!!.icaoAirportIdentifier!!)
        }
            .successUi(PostAirportInteractionHandler)
    }
}
