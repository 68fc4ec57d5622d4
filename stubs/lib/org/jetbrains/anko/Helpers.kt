// Stand-in for Anko 0.10 (org.jetbrains.anko), not served by any registry: only the members this app calls.
package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT
const val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT

/**
 * Converts [value] density-independent pixels to pixels.
 */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

/**
 * Write-only: a view keeps no colour it could give back.
 */
var View.backgroundColor: Int
    get() = throw UnsupportedOperationException("backgroundColor can only be set")
    set(value) = setBackgroundColor(value)

/**
 * Write-only: an image view keeps no resource id it could give back.
 */
var ImageView.imageResource: Int
    get() = throw UnsupportedOperationException("imageResource can only be set")
    set(value) = setImageResource(value)

var View.leftPadding: Int
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

/**
 * This RGB colour with full alpha.
 */
val Int.opaque: Int
    get() = this or 0xFF000000.toInt()

inline fun <reified T : View> View.find(id: Int): T = findViewById<View>(id) as T

/**
 * An explicit intent that starts [T].
 */
inline fun <reified T : Any> Context.intentFor(): Intent = Intent(this, T::class.java)

fun Intent.singleTop(): Intent = addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
