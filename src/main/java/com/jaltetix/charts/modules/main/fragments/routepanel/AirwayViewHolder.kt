/*
 * Binds one airway entry of the route list to a Chip. It styles and colours the chip, wires taps
 * and long presses to the shared click listener, and builds the label as a spannable. In the label
 * the airway identifier is set in one font, and the rounded distance follows in a smaller, black,
 * different font. All of this runs on every bind, so a recycled holder is fully restyled and its
 * listeners are replaced each time.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.jaltetix.charts.R
import com.jaltetix.charts.extensions.position
import com.jaltetix.charts.helpers.CustomTypefaceSpan
import com.jaltetix.charts.tools.ColorTools
import org.jetbrains.anko.textColor

/**
 * Class for holding the views and logic of airways on the route list
 */
internal class AirwayViewHolder internal constructor(itemView: View, listener: RouteListAdapter.OnItemClickListener) : RecyclerView.ViewHolder(itemView), RouteViewHolder {

    val chip: Chip = itemView.findViewById(R.id.route_item_chip)

    val clickListener = listener

    /**
     * Sets up the listeners and potential styles of the views within
     */
    override fun bindViews(listItem: RouteListItem) {
        chip.textSize = 12f
        chip.textColor = 0xFFEEEEEE.toInt()
        // A negative end padding trims 4 off the space after the chip text.
        chip.chipEndPadding = -4f

        val colors = intArrayOf(
                0xFF9E9E9E.toInt(),
                0x339E9E9E,
                0x339E9E9E,
                0xAF9E9E9E.toInt()
        )
        val list = ColorTools.CreateColorStateList(colors)

        chip.chipBackgroundColor = list

        // A tap reports the list item first, as airport chips do. Unlike airports, onAirwayClicked
        // gets the whole list item rather than only its airway.
        chip.setOnClickListener {
            clickListener.onRouteListItemClicked(listItem, itemView.position())
            clickListener.onAirwayClicked(listItem)
        }

        // Reports the airway before the list item. Returning true consumes the long press so no
        // tap follows.
        chip.setOnLongClickListener {
            clickListener.onAirwayLongClicked(listItem.airway)
            clickListener.onRouteListItemLongClicked(listItem, itemView.position())
            true
        }

        //Custom fonts on a Chip are applied through spans
        val boldFont = Typeface.createFromAsset(chip.context.assets, "fonts/InterUI/Inter-UI-SemiBold.otf")
        val mediumFont = Typeface.createFromAsset(chip.context.assets, "fonts/InterUI/Inter-UI-Medium.otf")
        val boldTypeface = CustomTypefaceSpan("", boldFont)
        val mediumTypeface = CustomTypefaceSpan("", mediumFont)
        // Example: ident "J80" with distance 123.6 gives airwayIdent "→ J80" (5 chars) and
        // airwayDistance "→ J80 124", since Math.round takes 123.6 to 124.
        val airwayIdent = "\u2192 " + listItem.airway.airway_ident
        val airwayDistance = airwayIdent + " " + Math.round(listItem.airway.distance).toString()
        val airwayDistanceCs: CharSequence = airwayDistance
        val spannable = SpannableStringBuilder(airwayDistanceCs)
        // With the example, the semibold span covers 0–5 ("→ J80"). The medium, size and colour
        // spans below cover 5–9 (" 124"), so every span is indexed against airwayIdent.length.
        spannable.setSpan(boldTypeface, 0, airwayIdent.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(mediumTypeface, airwayIdent.length, airwayDistance.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        // The second argument true makes the size 8 in dip units, not pixels, despite the variable
        // name.
        val relativeSizeSpan = AbsoluteSizeSpan(8, true)
        spannable.setSpan(relativeSizeSpan, airwayIdent.length, airwayDistance.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        val colorSpan = ForegroundColorSpan(Color.BLACK)
        spannable.setSpan(colorSpan, airwayIdent.length, airwayDistance.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        // Set after all spans are attached, so the chip receives the fully styled text.
        chip.text = spannable

    }
}
