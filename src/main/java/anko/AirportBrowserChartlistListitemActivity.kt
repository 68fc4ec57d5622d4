/*
 * Builds a chart-list row entirely in onCreate with Anko's view DSL, and the outermost
 * linearLayout becomes the activity's content. Inside a vertical root sits one row, 70dp high,
 * whose relative layout stacks its children from the top-left corner. A 2dp coloured strip runs
 * down the left edge. Over it, a padded layer holds a vertically centred column of two white text
 * labels and a 28dp image on the right. Every interactive or data-bearing view gets an R.id so it
 * can be looked up later.
 */
package anko

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.jaltetix.charts.R
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class AirportBrowserChartlistListitemActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        linearLayout {
            orientation = LinearLayout.VERTICAL
            backgroundColor = resources.getColor(R.color.colorPrimaryMedium)

            relativeLayout {

                // The strip is 2dp wide and takes the full row height, so it shows as a vertical
                // border in the approach colour.
                view {
                    id = R.id.color_border;
                    backgroundColor = resources.getColor(R.color.approach)
                }.lparams(width = dip(2), height = matchParent)

                // This layer also fills the row and overlaps the strip, since the RelativeLayout
                // has no positioning rules. Its 10dp left padding plus the labels' 10dp left
                // margin puts text 20dp in, clear of the 2dp strip.
                relativeLayout {

                    // Needed for left padding
                    leftPadding = dip(10)

                    linearLayout {
                        orientation = LinearLayout.VERTICAL

                        // The fixed 240dp width makes long chart names wrap inside that width
                        // rather than grow the column.
                        textView {
                            id = R.id.chartName
                            textColor = Color.parseColor("#ffffff")
                            setTypeface(typeface, Typeface.BOLD)
                            textSize = 16F
                        }.lparams(dip(240), wrapContent) {
                            leftMargin = dip(10)
                            rightMargin = dip(5)
                            topMargin = dip(2)
                        }

                        textView {
                            id = R.id.chartIndexNumber
                            textColor = Color.parseColor("#ffffff")
                            textSize = 14F
                        }.lparams(width = wrapContent, height = wrapContent) {
                            leftMargin = dip(10)
                            rightMargin = dip(5)
                            bottomMargin = dip(5)
                        }

                    }.lparams(width = wrapContent, height = wrapContent) {
                        // This centres the two-line column within the 70dp row height.
                        addRule(RelativeLayout.CENTER_VERTICAL)
                    }

                    relativeLayout {
                        imageView {
                            id = R.id.add_to_pinboard_button
                            // Marking the image clickable lets it take touch and press state when
                            // a listener is attached.
                            isClickable = true
                            imageResource = R.drawable.icon_pinboard_normal
                        }.lparams(width = dip(28), height = dip(28)) {
                            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                            addRule(RelativeLayout.CENTER_IN_PARENT)
                            rightMargin = dip(5)
                        }
                    }.lparams(width = wrapContent, height = matchParent)

                }.lparams(width = matchParent, height = matchParent)
            }.lparams(width = matchParent, height = dip(70))
        }
    }
}
