/*
 * A RecyclerView adapter that lists ChartAirport entries using the favourites item layout and
 * FavoritesViewHolder. When it is constructed, it shows or hides a supplied "empty" TextView
 * depending on whether the list has entries. Clicks pass through FavoritesOnItemClickListener.
 * That listener loads the matching FMS airport on a Kovenant background task, then posts an
 * EventBus event on the UI thread.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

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
import com.jaltetix.charts.modules.main.fragments.favorites.FavoritesAdapter
import com.jaltetix.charts.modules.main.fragments.favorites.FavoritesViewHolder
import com.jaltetix.charts.network.repos.FmsRepo
import nl.komponents.kovenant.task
import nl.komponents.kovenant.ui.successUi
import org.greenrobot.eventbus.EventBus

class AlternatesAdapter(
  val context: Context,
  var resultList: List<ChartAirport>,
  val listener: FavoritesOnItemClickListener,
  val noFavoritesTextView: TextView
  ): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Looks up the clicked airport in the FMS data and posts the matching event on the EventBus
   */
  class FavoritesOnItemClickListener: FavoritesAdapter.FavoritesItemClickListener {

    /**
     * The lookup runs in task{} off the main thread. successUi then posts on the UI thread, and
     * only when a non-null airport came back.
     */
    override fun onAirportClicked(airport: ChartAirport) {
      task {
        // If icaoAirportIdentifier is null, !! throws inside the task. The promise then fails,
        // successUi is skipped, and no event is posted.
        FmsRepo.getAirport(airport.icaoAirportIdentifier!!)
      } successUi { fmsAirport ->
        fmsAirport?.let {
          EventBus.getDefault().post(FmsAirportInteractionEvent(fmsAirport, false))
        }
      }
    }

    override fun onAirportChartsButtonClicked(airport: ChartAirport) {
      task {
        FmsRepo.getAirport(airport.icaoAirportIdentifier!!)
      } successUi { fmsAirport ->
        fmsAirport?.let {
          // Same lookup as a normal tap, but posts OpenChartListEvent instead of an interaction
          // event.
          EventBus.getDefault().post(OpenChartListEvent(fmsAirport))
        }
      }
    }
  }

  /**
   * Visibility is decided once here from the list passed in at construction.
   */
  init {
    if (resultList.isNotEmpty()) {
      //Hide the empty text view
      noFavoritesTextView.visibility = View.GONE
    } else {
      noFavoritesTextView.visibility = View.VISIBLE
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val viewHolder: RecyclerView.ViewHolder
    val layoutId = R.layout.favorites_list_item
    val view = parent.inflate(layoutId)
    // Every row uses the same layout and holder, matching the single view type below.
    viewHolder = FavoritesViewHolder(view, listener)
    return viewHolder
  }

  /**
   * This cast holds because onCreateViewHolder only ever returns FavoritesViewHolder.
   */
  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    (holder as FavoritesViewHolder).bindViews(resultList[position])
  }

  override fun getItemCount(): Int {
    return resultList.size
  }

  /**
   * A constant 0 keeps every row in one recycling pool.
   */
  override fun getItemViewType(position: Int): Int {
    return 0
  }
}
