package com.jaltetix.charts.tools

import android.content.res.ColorStateList
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan

object ColorTools {

    private val TAG = ColorTools::class.java.simpleName

    fun buildBackgroundColorSpan(spannableString: SpannableString, text: String, searchString: String, fgColor: Int, bgColor: Int): SpannableString {
        // Both strings are upper-cased so the match ignores case. A miss gives -1, and setSpan
        // then throws, which the catch below absorbs.
        val indexOfString = text.toUpperCase().indexOf(searchString.toUpperCase())

        try {
            spannableString.setSpan(BackgroundColorSpan(bgColor), indexOfString, indexOfString + searchString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(fgColor), indexOfString, indexOfString + searchString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            // search string not found: leave the text unhighlighted
        }

        return spannableString
    }

    /**
     * colors holds the enabled, disabled, unchecked and pressed colors, so it needs at least four entries in this order.
     * ColorStateList picks the first state set that matches, so a pressed view shows the pressed
     * color, and the unchecked set, after enabled and disabled, never matches.
     */
    fun CreateColorStateList(colors: IntArray): ColorStateList {
        val states = arrayOfNulls<IntArray>(4)
        states[0] = intArrayOf(android.R.attr.state_pressed)
        states[1] = intArrayOf(android.R.attr.state_enabled)
        states[2] = intArrayOf(-android.R.attr.state_enabled)
        states[3] = intArrayOf(-android.R.attr.state_checked)

        return ColorStateList(states, intArrayOf(colors[3], colors[0], colors[1], colors[2]))
    }
}
