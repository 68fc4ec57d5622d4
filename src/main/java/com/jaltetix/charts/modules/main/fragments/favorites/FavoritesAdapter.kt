/*
 * Feeds a list of favorite ChartAirport items to a RecyclerView, one favorites_list_item row per
 * item, and sets an empty-state TextView when the adapter is built. Every row holder gets the same
 * listener. On a click, the listener looks the airport up with FmsRepo.getAirport in a background
 * Kovenant task. If the lookup returns a result, it posts an event on the default EventBus from
 * the UI thread. The empty-state visibility is decided only in init, so assigning resultList later
 * leaves that text as it was.
 */
package com.jaltetix.charts.modules.main.fragments.favorites

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaltetix.charts.R
import com.jaltetix.charts.events.FmsAirportInteractionEvent
import com.jaltetix.charts.extensions.inflate
import com.jaltetix.charts.models.charts.ChartAirport
import com.jaltetix.charts.modules.main.chartviewer.events.OpenChartListEvent
import com.jaltetix.charts.network.repos.FmsRepo

import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.successUi

import org.greenrobot.eventbus.EventBus

class FavoritesAdapter(
    val context: Context,
    var resultList: List<ChartAirport>,
    val listener: FavoritesOnItemClickListener,
    val noFavoritesTextView: TextView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * An empty list shows the no-favorites text, and any items hide it.
     */
    init {
        if (resultList.isEmpty()) {
            noFavoritesTextView.visibility = View.VISIBLE
        } else {
            noFavoritesTextView.visibility = View.GONE
        }
    }

    interface FavoritesItemClickListener {
        fun onAirportClicked(airport: ChartAirport)
        fun onAirportChartsButtonClicked(airport: ChartAirport)
    }

    /**
     * Both handlers look up the airport by its ICAO identifier off the main thread. If the
     * identifier is null, the !! throws inside the task, which fails the promise, so successUi
     * never runs and nothing is posted.
     */
    class FavoritesOnItemClickListener: FavoritesItemClickListener  {
        override fun onAirportClicked(airport: ChartAirport) {
            task {
                FmsRepo.getAirport(airport.icaoAirportIdentifier!!)
            } successUi { result ->

                result?.let {
                    // A null lookup result posts nothing.
                    EventBus.getDefault().post(FmsAirportInteractionEvent(it, false))
                }
            }
        }

        /**
         * Same lookup as onAirportClicked, but posts OpenChartListEvent instead.
         */
        override fun onAirportChartsButtonClicked(airport: ChartAirport) {
            task {
                FmsRepo.getAirport(airport.icaoAirportIdentifier!!)
            } successUi { result ->

                result?.let {
                    EventBus.getDefault().post(OpenChartListEvent(it))
                }
            }
        }

    }


    /**
     * There is a single view type, so every row is inflated from the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return FavoritesViewHolder(parent.inflate(R.layout.favorites_list_item, false), listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds FavoritesViewHolder.
        val listItem = resultList[position]
        (holder as FavoritesViewHolder).bindViews(listItem)
    }

    override fun getItemCount(): Int {
        return resultList.size
    }
}
