// Stand-in for Snacky (de.mateware.snacky), not served by any registry: only the members this app
// calls.
package de.mateware.snacky

import android.app.Activity
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar

/**
 * Builds a styled material [Snackbar] on an activity's content.
 */
object Snacky {
    const val LENGTH_INDEFINITE = Snackbar.LENGTH_INDEFINITE

    fun builder() = Builder()

    class Builder {
        private lateinit var activity: Activity
        private var text: CharSequence = ""
        private var duration = Snackbar.LENGTH_SHORT
        private var backgroundColor: Int? = null
        private var textColor: Int? = null
        private var textSize: Float? = null
        private var maxLines: Int? = null
        private var icon = 0

        fun setActivity(activity: Activity) = apply { this.activity = activity }

        fun setText(text: CharSequence) = apply { this.text = text }

        fun setDuration(duration: Int) = apply { this.duration = duration }

        fun setBackgroundColor(color: Int) = apply { backgroundColor = color }

        fun setTextColor(color: Int) = apply { textColor = color }

        /**
         * The text size, in sp.
         */
        fun setTextSize(size: Float) = apply { textSize = size }

        fun setMaxLines(maxLines: Int) = apply { this.maxLines = maxLines }

        /**
         * A drawable resource shown before the text.
         */
        fun setIcon(icon: Int) = apply { this.icon = icon }

        fun build(): Snackbar {
            val snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration)
            backgroundColor?.let { snackbar.view.setBackgroundColor(it) }
            val textView = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            textColor?.let { textView.setTextColor(it) }
            textSize?.let { textView.textSize = it }
            maxLines?.let { textView.maxLines = it }
            if (icon != 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
                textView.compoundDrawablePadding = textView.paddingLeft
            }
            return snackbar
        }
    }
}
