/*
 * Builds, with Anko's layout DSL, the view for one chart-list row. A vertical container carries
 * the theme's pressed-state background and holds a 55dp row. The row has a faint 1dp divider at
 * its top, a left column with two white 12sp text views for index number and name, and two 32dp
 * clickable images pinned to the right edge. The companion integers serve as the ids of the two
 * text views.
 */
package com.jaltetix.charts.modules.main.chartviewer.adapters

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.jaltetix.charts.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.opaque
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * The component is built for a ViewGroup parent; createView returns the outer LinearLayout.
 */
class ChartListItemUI : AnkoComponent<ViewGroup> {

    /**
     * These small integers are set as view ids. chartIndexNumber and chartName must stay distinct,
     * because lookup by id returns the first matching view in the row.
     */
    companion object {
        val chartIndexNumber = 2
        val chartName = 3
        val color_border = 4
    }

    override fun createView(ui: AnkoContext<ViewGroup>) = with(ui) {
        linearLayout {
            val outValue = TypedValue()
            // With resolveRefs true, outValue.resourceId receives the drawable behind the theme's
            // selectableItemBackground, which gives the row its press and selection feedback.
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground,outValue,true)
            background = ContextCompat.getDrawable(ctx,outValue.resourceId)
            orientation = LinearLayout.VERTICAL
            // This row's trailing lparams fix its height at 55dp and make it fill the width.
            relativeLayout {
                // In ARGB, 0x10FFFFFF is white at alpha 16 of 255, a faint tint over the
                // background.
                backgroundColor = 0x10FFFFFF

                view {
                    backgroundColor = 0xFFFFFFFF.toInt()
                    // A white view at 4% opacity, 1dp tall and pinned to the top, draws the
                    // divider between rows.
                    alpha = 0.04f

                }.lparams(width = matchParent, height = dip(1)) {
                    alignParentTop()
                }

                relativeLayout {
                    linearLayout {
                        orientation = LinearLayout.VERTICAL

                        textView {
                            id = chartIndexNumber
                            // opaque forces the alpha byte to FF, so the text is solid white.
                            textColor = 0xFFFFFF.opaque
                            textSize = 12f
                        }.lparams(width = wrapContent, height = wrapContent) {
                            leftMargin = dip(10)
                            rightMargin = dip(5)
                            topMargin = dip(2)
                        }

                        textView {
                            id = chartName
                            textColor = 0xFFFFFF.opaque
                            textSize = 12f
                        }.lparams(width = dip(240), height = wrapContent) {
                            leftMargin = dip(10)
                            rightMargin = dip(5)
                            bottomMargin = dip(5)
                        }
                    }.lparams(width = wrapContent, height = wrapContent) {
                        // Centres the two-line text column vertically within the row.
                        centerVertically()
                    }

                    linearLayout {
                        relativeLayout {
                            imageView{
                                id = R.id.add_to_pinboard_button
                                isClickable = true
                                id = R.id.chart_view_show_chart_overlay_button
                                setImageResource(R.drawable.overlay_button)
                            }.lparams(width = dip(32), height = dip(32)) {
                                // Each image sits in a wrapper as tall as the row, so centring
                                // vertically puts it at mid-height; the right margin separates the
                                // two icons.
                                centerVertically()
                                rightMargin = dip(5)
                            }
                        }.layoutParams = LinearLayout.LayoutParams(wrapContent, matchParent)

                        // The wrapper's LinearLayout params are set directly because its parent is
                        // a LinearLayout, not a RelativeLayout.
                        relativeLayout {
                            imageView{
                                id = R.id.add_to_pinboard_button
                                isClickable = true
                                // Both images are clickable, so they take their own taps rather
                                // than passing them to the row.
                                setImageResource(R.drawable.icon_pinboard_normal)
                            }.lparams(width = dip(32), height = dip(32)) {
                                centerVertically()
                                rightMargin = dip(5)
                            }
                        }.layoutParams = LinearLayout.LayoutParams(wrapContent, matchParent)

                    }.lparams(width = wrapContent, height = matchParent) {
                        // Pins the button group to the right edge of the row.
                        alignParentRight()
                        centerInParent()
                    }
                }.lparams(width = matchParent, height = matchParent){
                    // The 1dp bottom margin keeps the content off the row's last pixel line.
                    bottomMargin = dip(1)
                }
            }.lparams(width = matchParent, height = dip(55)){
            }
        }
    }
}
