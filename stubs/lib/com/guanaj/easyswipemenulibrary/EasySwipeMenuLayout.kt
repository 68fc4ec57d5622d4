// Stand-in for EasySwipeMenuLayout (com.guanaj.easyswipemenulibrary), not served by any registry:
// only the members this app calls, and a plain left swipe.
package com.guanaj.easyswipemenulibrary

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A row whose first child (the content) fills it and whose second child (the menu) waits beyond
 * its right edge. A left swipe scrolls the menu in; a right swipe scrolls it out again.
 */
class EasySwipeMenuLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var canLeftSwipe = true
    private var downX = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setCanLeftSwipe(canLeftSwipe: Boolean) {
        this.canLeftSwipe = canLeftSwipe
        if (!canLeftSwipe) showMenu(false)
    }

    /**
     * Shows or hides the menu.
     */
    fun showMenu(show: Boolean) {
        scrollTo(if (show) getChildAt(1).width else 0, 0)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val menu = getChildAt(1)
        menu.layout(width, 0, width + menu.measuredWidth, menu.measuredHeight)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_MOVE -> if (abs(event.x - downX) > touchSlop) {
                showMenu(canLeftSwipe && event.x < downX)
                return true
            }
        }
        return false
    }
}
