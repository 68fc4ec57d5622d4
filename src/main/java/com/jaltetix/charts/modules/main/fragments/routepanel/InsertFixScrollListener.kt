/*
 * Once scrolling settles, inserts a fix at a set index and makes the legs on both sides of it
 * direct: a neighbouring airway row is renamed DCT, otherwise insertDummyAirwayItem is called. The
 * listener detaches itself so it runs once, and the finished list is synced through CurrentFlight
 * in a background task.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.os.Handler
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.singletons.CurrentFlight
import kotlin.jvm.internal.Ref
import nl.komponents.kovenant.task
import org.jetbrains.anko.info

/**
 * Because item is a Ref, the RouteListItem inserted is whatever element holds when the scroll goes
 * idle, not when the listener was built.
 */
class InsertFixScrollListener(val adapter: RouteListAdapter, val index: Int, val item: Ref.ObjectRef<RouteListItem>)
    : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {

        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.removeOnScrollListener(this)

            //Set the airway at the insertion index to DCT, or insert a DCT airway there
            adapter.routeList.getOrNull(index).let{
                if(it != null) {
                    if(it.type == RouteListItem.RouteListItemType.AIRWAY) {
                        it.airway.airway_ident = "DCT"
                        adapter.notifyItemChanged(index)
                    } else {
                        adapter.insertDummyAirwayItem("DCT", index)
                    }
                } else {
                    adapter.insertDummyAirwayItem("DCT", index)
                }
            }

            adapter.routeList.add(index, item.element)
            adapter.notifyItemInserted(index)

            //Do the same for the entry before the new item
            adapter.routeList.getOrNull(index-1).let{
                if(it != null) {
                    if(it.type == RouteListItem.RouteListItemType.AIRWAY) {
                        it.airway.airway_ident = "DCT"
                        adapter.notifyItemChanged(index-1)
                    } else {
                        adapter.insertDummyAirwayItem("DCT", index)
                    }
                } else {
                    adapter.insertDummyAirwayItem("DCT", index)
                }
            }

            Handler().postDelayed({
                // Scrolls two rows past the insertion point, e.g. row 5 for index 3.
                adapter.recyclerview.smoothScrollToPosition(index+2)
            }, 200)


            task {
                CurrentFlight.updateRoutePanelList(adapter.routeList)
            } success {
                adapter.info("sucessfully updated FIX on server")
            }

        }
    }

}
