// Stand-in for Anko 0.10 (org.jetbrains.anko), not served by any registry: only the members this app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * A piece of UI built in code by [createView].
 */
interface AnkoComponent<in T> {
    fun createView(ui: AnkoContext<T>): View
}

/**
 * Where a component builds its root view: the root is handed back by its builder, not attached
 * anywhere.
 */
class AnkoContext<out T> private constructor(val ctx: Context, val owner: T) : ViewManager {

    companion object {
        fun <T> create(ctx: Context, owner: T): AnkoContext<T> = AnkoContext(ctx, owner)
    }

    override fun addView(view: View?, params: ViewGroup.LayoutParams?) = Unit

    override fun updateViewLayout(view: View?, params: ViewGroup.LayoutParams?) = Unit

    override fun removeView(view: View?) = Unit
}

/**
 * A LinearLayout whose children set their layout params with [lparams].
 */
open class _LinearLayout(ctx: Context) : LinearLayout(ctx) {
    fun <T : View> T.lparams(width: Int, height: Int, init: LinearLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = LinearLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

/**
 * A RelativeLayout whose children set their layout params with [lparams].
 */
open class _RelativeLayout(ctx: Context) : RelativeLayout(ctx) {
    fun <T : View> T.lparams(width: Int, height: Int, init: RelativeLayout.LayoutParams.() -> Unit = {}): T {
        layoutParams = RelativeLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

fun RelativeLayout.LayoutParams.alignParentTop() = addRule(RelativeLayout.ALIGN_PARENT_TOP)

fun RelativeLayout.LayoutParams.alignParentRight() = addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

fun RelativeLayout.LayoutParams.centerInParent() = addRule(RelativeLayout.CENTER_IN_PARENT)

fun RelativeLayout.LayoutParams.centerVertically() = addRule(RelativeLayout.CENTER_VERTICAL)

/**
 * Builds [view] with [init], then adds it to this parent; in an [AnkoContext] it stays the root.
 */
private fun <T : View> ViewManager.build(view: T, init: T.() -> Unit): T {
    view.init()
    if (this is ViewGroup) addView(view)
    return view
}

private val ViewManager.ctx: Context
    get() = if (this is AnkoContext<*>) ctx else (this as ViewGroup).context

fun ViewManager.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout = build(_LinearLayout(ctx), init)

fun ViewManager.relativeLayout(init: _RelativeLayout.() -> Unit): RelativeLayout = build(_RelativeLayout(ctx), init)

fun ViewManager.textView(init: TextView.() -> Unit): TextView = build(TextView(ctx), init)

fun ViewManager.imageView(init: ImageView.() -> Unit): ImageView = build(ImageView(ctx), init)

fun ViewManager.view(init: View.() -> Unit): View = build(View(ctx), init)

/**
 * Builds a LinearLayout with [init] and makes it this activity's content.
 */
fun Activity.linearLayout(init: _LinearLayout.() -> Unit): LinearLayout {
    val layout = _LinearLayout(this)
    layout.init()
    setContentView(layout)
    return layout
}
