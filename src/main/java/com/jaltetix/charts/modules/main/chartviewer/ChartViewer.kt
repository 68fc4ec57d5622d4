/*
 * A zoomable image view that records whether a two-finger gesture is in progress and then hands
 * every touch to the superclass. After the image is ready, each draw writes an account line
 * rotated along the right edge of the image. When traffic rendering is on, it also draws an
 * aircraft icon centred and rotated at a source-image position. Callers set the aircraft fields
 * and username, then call reset() to trigger a redraw.
 */
package com.jaltetix.charts.modules.main.chartviewer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.jaltetix.charts.R

class ChartViewer @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) :
        SubsamplingScaleImageView(context, attr), View.OnTouchListener {

    companion object {
        private val TAG = ChartViewer::class.java.simpleName
    }

    var aircraftX: Float = 0.0f
    var aircraftY: Float = 0.0f
    var aircraftRotation: Float = 0.0f
    var username: String = ""
    var email: String = ""
    private var aircraft: Bitmap? = null
    private var renderTraffic = false
    private var touchActive = false
    /**
     * Becomes true only on a MOVE with exactly two pointers after a DOWN, and is cleared only on
     * the final UP, so it stays true while one finger remains after a pinch.
     */
    var isMultiTouch: Boolean = false
        private set

    init {
        initialize()
    }

    private fun initialize() {
        setOnTouchListener(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {

        val index = event.actionIndex
        val touches = event.pointerCount
        event.getPointerId(index)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                Log.d(TAG, "DOWN: Touch count inside: $touches")
                touchActive = true
            }
            MotionEvent.ACTION_MOVE -> {
                if (touchActive && touches == 2) {
                    isMultiTouch = true
                }
            }
            MotionEvent.ACTION_UP -> {
                Log.d(TAG, "UP: Touch count inside: $touches")
                touchActive = false
                isMultiTouch = false
            }
        }

        // Any exception from the superclass's gesture handling is swallowed, and the event is
        // reported as unhandled.
        try {
            return super.onTouchEvent(event)
        } catch (e: Exception) {
            // Error occurred
        }

        return false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Do nothing if we are not ready
        if (!isReady) return


        renderUserAndEmailText(canvas, username, email)

        if (renderTraffic)
            renderAircraft(canvas, aircraftX, aircraftY, aircraftRotation)
    }

    private fun renderUserAndEmailText(canvas: Canvas, username: String, email: String) {
        val text = "Chart linked to Jaltetix account $username"

        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        // Size scales with density and zoom so the text keeps a fixed size relative to the image;
        // density 2 and scale 0.5 give 16 px.
        textPaint.textSize = 16 * resources.displayMetrics.density * scale
        textPaint.color = Color.DKGRAY

        // Making the layout exactly as wide as the measured text keeps it on a single line.
        val width = textPaint.measureText(text).toInt()
        val staticLayout = StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false)

        // The anchor sits 12 source pixels inside the right edge; the layout width is converted to
        // source pixels by dividing by scale, and half of it goes above the middle. With sHeight
        // 1000, width 300 and scale 0.5, y = 500 - 300 = 200.
        val coords = sourceToViewCoord((sWidth - 12).toFloat(),
                sHeight / 2f - staticLayout.width / (2f * scale)) ?: return

        canvas.save()
        canvas.translate(coords.x, coords.y)
        // After a 90° clockwise turn the text runs downward from the anchor, which centres it
        // vertically on the image.
        canvas.rotate(90.0f)
        staticLayout.draw(canvas)
        canvas.restore()
    }

    fun renderAircraft(canvas: Canvas, x: Float, y: Float, rotation: Float) {
        // The icon is decoded from resources again on every draw.
        aircraft = BitmapFactory.decodeResource(resources, R.drawable.icon_aircraft)
        val width = aircraft!!.width
        val height = aircraft!!.height

        val m = Matrix()
        m.reset()
        // Moving the bitmap centre to the origin first makes the rotation pivot about the icon's
        // centre; the final translation then places that centre at the view point.
        m.postTranslate((-aircraft!!.width / 2).toFloat(), (-aircraft!!.height / 2).toFloat())
        m.postRotate(rotation)

        if (sourceToViewCoord(x, y) == null || sourceToViewCoord(x, y) == null) {
            return
        }

        m.postTranslate(sourceToViewCoord(x, y)!!.x, sourceToViewCoord(x, y)!!.y)
        aircraft = Bitmap.createBitmap(aircraft!!, 0, 0, width, height, null, true)
        canvas.drawBitmap(aircraft!!, m, null)
    }

    /**
     * Only invalidates, so onDraw runs again with the current aircraft fields and flags.
     */
    fun reset() = this.invalidate()

    /**
     * Does not redraw by itself; the change shows on the next draw.
     */
    fun setRenderTraffic(renderTraffic: Boolean) {
        this.renderTraffic = renderTraffic;
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean = false

}
