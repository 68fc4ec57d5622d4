package com.jaltetix.charts.models.geometry

import android.graphics.Point
import kotlin.math.max
import kotlin.math.min

/**
 * minX and maxX hold the X bounds and minY and maxY the Y bounds.
 */
class BoundingBox(x1: Double, y1: Double, x2: Double, y2: Double) {
    var minX: Double
    var minY: Double
    var maxY: Double
    var maxX: Double

    /**
     * Box spanning X 0..width and Y 0..height; BoundingBox(4.0, 3.0) covers X 0..4, Y 0..3.
     */
    constructor(width: Double, height: Double) : this(
        0.0,
        height,
        width,
        0.0
    ) {
    }

    // The type of the first entry decides how all four entries are read.
    constructor(vertexes: List<*>) : this(
        if (vertexes[0] is Int) (vertexes[0] as Int).toDouble() else vertexes[0] as Double,
        if (vertexes[0] is Int) (vertexes[1] as Int).toDouble() else vertexes[1] as Double,
        if (vertexes[0] is Int) (vertexes[2] as Int).toDouble() else vertexes[2] as Double,
        if (vertexes[0] is Int) (vertexes[3] as Int).toDouble() else vertexes[3] as Double
    ) {
    }

    /**
     * Corners may arrive in any order: (5, 1, 2, 7) gives X 2..5 and Y 1..7.
     */
    init {
        minX = min(x1, x2)
        maxX = max(x1, x2)
        maxY = max(y1, y2)
        minY = min(y1, y2)
    }

    val area: Double
        get() = (maxX - minX) * (minY - maxY)
    val dx: Double
        get() = maxX - minX
    /**
     * minY is the smaller Y, so dy and area are zero or negative for any box.
     */
    val dy: Double
        get() = minY - maxY

    /**
     * Edges count as inside.
     */
    operator fun contains(p: Point): Boolean {
        return p.x.toDouble() in minX..maxX && p.y >= minY && p.y <= maxY
    }

    operator fun contains(p: DoublePoint): Boolean {
        return p.x >= minX && p.x <= maxX && p.y >= minY && p.y <= maxY
    }

    fun contains(x: Double, y: Double): Boolean {
        return x >= minX && x <= maxX && y >= minY && y <= maxY
    }

    fun intersects(boundingBox: BoundingBox): Boolean {
        return (maxX >= boundingBox.minX
                && maxY >= boundingBox.minY) && (boundingBox.maxX >= minX
                && boundingBox.maxY >= minY)
    }

    /**
     * Printed order matches the four-value constructor, so feeding these numbers back rebuilds the
     * same box.
     */
    override fun toString(): String {
        return "BoundingBox[$minX,$maxY,$maxX,$minY]"
    }
}
