// Stand-in for Sneaker (com.irozon.sneaker), not served by any registry: only the members this app
// calls.
package com.irozon.sneaker

import android.app.Activity
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * A notice shown over the top of an activity's content: an icon, a title and a message. Colours
 * and the icon are resource ids.
 */
class Sneaker private constructor(private val activity: Activity) {

    companion object {
        fun with(activity: Activity) = Sneaker(activity)
    }

    private var title = ""
    private var titleColor = 0
    private var message: String? = null
    private var messageColor = 0
    private var duration = 3000
    private var autoHide = true
    private var height = 0
    private var icon = 0
    private var iconTint = 0

    fun setTitle(title: String, color: Int) = apply { this.title = title; titleColor = color }

    fun setMessage(message: String?, color: Int) = apply { this.message = message; messageColor = color }

    /**
     * How long the notice stays, in milliseconds, when it hides itself.
     */
    fun setDuration(duration: Int) = apply { this.duration = duration }

    fun autoHide(autoHide: Boolean) = apply { this.autoHide = autoHide }

    /**
     * The least height of the notice, in pixels: a longer message makes it taller.
     */
    fun setHeight(height: Int) = apply { this.height = height }

    /**
     * The icon, tinted with [tint]. The app asks for no round icon, so [isCircular] changes nothing.
     */
    fun setIcon(icon: Int, tint: Int, isCircular: Boolean) = apply { this.icon = icon; iconTint = tint }

    /**
     * Shows the notice on a [background] colour; it is removed after the duration when it hides
     * itself.
     */
    fun sneak(background: Int) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val padding = (8 * activity.resources.displayMetrics.density).toInt()
        val notice = LinearLayout(activity).apply {
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = height
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(ContextCompat.getColor(activity, background))
            isClickable = true
        }
        if (icon != 0) {
            notice.addView(ImageView(activity).apply {
                setImageResource(icon)
                setColorFilter(ContextCompat.getColor(activity, iconTint))
                setPadding(0, 0, padding, 0)
            })
        }
        val texts = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        texts.addView(TextView(activity).apply {
            text = title
            setTypeface(typeface, Typeface.BOLD)
            setTextColor(ContextCompat.getColor(activity, titleColor))
        })
        message?.let {
            texts.addView(TextView(activity).apply {
                text = it
                setTextColor(ContextCompat.getColor(activity, messageColor))
            })
        }
        notice.addView(texts)
        content.addView(notice, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP))
        if (autoHide) notice.postDelayed({ content.removeView(notice) }, duration.toLong())
    }
}
