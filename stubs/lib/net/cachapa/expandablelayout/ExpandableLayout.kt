// Stand-in for ExpandableLayout (net.cachapa.expandablelayout), not served by any registry: only
// the members this app calls, without animation.
package net.cachapa.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A layout that is either expanded (shown) or collapsed (gone); it starts collapsed.
 */
class ExpandableLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        visibility = GONE
    }

    val isExpanded: Boolean
        get() = visibility == VISIBLE

    fun expand() {
        visibility = VISIBLE
    }

    fun collapse() {
        visibility = GONE
    }

    fun toggle() = if (isExpanded) collapse() else expand()
}
