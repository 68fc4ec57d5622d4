/*
 * Makes smooth scrolling in a linear list centre the target item, at a speed that depends on how
 * many routes the adapter holds. smoothScrollToPosition builds an anonymous LinearSmoothScroller,
 * gives it the target position and starts it. The RecyclerView then calls back into the scroller
 * for direction, speed and final offset.
 */
package com.jaltetix.charts.layouts

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.jaltetix.charts.modules.main.fragments.routepanel.RouteListAdapter

class RouteListLayoutManager(private val mContext: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(mContext, orientation, reverseLayout) {
    /**
     * Base time per inch of travel, before it is multiplied by 10 and divided by the list size.
     */
    val MILLISECONDS_PER_INCH = 50f

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val smoothScroller = object : LinearSmoothScroller(mContext) {
            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                // Uses the layout manager's own vector, so the direction follows its orientation
                // and reverseLayout.
                return this@RouteListLayoutManager.computeScrollVectorForPosition(targetPosition)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // At 480 dpi this gives 50 / 480 * 10 ≈ 1.04 ms per pixel.
                val distanceInPixels: Float = ((MILLISECONDS_PER_INCH / displayMetrics.densityDpi) * 10)
                // The RecyclerView's adapter must be a RouteListAdapter, or this cast throws.
                val adapter = recyclerView.adapter as RouteListAdapter
                val listSize = adapter.routeList.size
                // A longer list scrolls faster: with 5 routes, 1.04 / 5 ≈ 0.21 ms per pixel.
                return (distanceInPixels / listSize)
            }

            // Centers the target view inside the visible box
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
                // snapPreference is ignored. Box 0..1000 and view 1200..1300 give 500 - 1250 =
                // -750.
                return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
            }
        }
        // The target has to be set before startSmoothScroll.
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }
}
