package com.jaltetix.charts.layouts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/**
 * Shows its single child rotated about the centre by the child's LayoutParams.angle, in degrees
 * (a multiple of 90). At 90 and 270 the child is measured with width and height swapped, so it
 * fills the layout once rotated. Touches reach the child in its own, unrotated coordinates.
 */
class RotateLayout(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    class LayoutParams : ViewGroup.LayoutParams {
        var angle = 0

        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    private val child: View? get() = getChildAt(0)

    // The child's angle as 0, 90, 180 or 270.
    private val angle: Int get() = child?.let { ((it.layoutParams as LayoutParams).angle % 360 + 360) % 360 } ?: 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val child = child ?: return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val swapped = angle % 180 != 0
        if (swapped) measureChild(child, heightMeasureSpec, widthMeasureSpec)
        else measureChild(child, widthMeasureSpec, heightMeasureSpec)
        val width = if (swapped) child.measuredHeight else child.measuredWidth
        val height = if (swapped) child.measuredWidth else child.measuredHeight
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val child = child ?: return
        // Centred, so that rotating about the centre turns it onto this layout's bounds.
        val left = (r - l - child.measuredWidth) / 2
        val top = (b - t - child.measuredHeight) / 2
        child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(angle.toFloat(), width / 2f, height / 2f)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val rotated = MotionEvent.obtain(event)
        rotated.transform(Matrix().apply { setRotate(-angle.toFloat(), width / 2f, height / 2f) })
        val handled = super.dispatchTouchEvent(rotated)
        rotated.recycle()
        return handled
    }

    override fun generateLayoutParams(attrs: AttributeSet?) = LayoutParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams) = LayoutParams(p)

    override fun generateDefaultLayoutParams() = LayoutParams(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is LayoutParams
}
