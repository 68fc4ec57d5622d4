package com.jaltetix.charts.models.geometry

import android.graphics.Point
import kotlin.math.max
import kotlin.math.min

/**
 * Despite their names, bottomLeftX and width hold the X bounds and topRightY and height hold the Y
 * bounds, not sizes.
 */
class BoundingBox(x1: Double, y1: Double, x2: Double, y2: Double) {
    // Smallest X of the box.
    var bottomLeftX: Double
    // Smallest Y of the box.
    var topRightY: Double
    // Largest Y of the box.
    var height: Double
    // Largest X of the box.
    var width: Double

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
        bottomLeftX = min(x1, x2)
        this.width = max(x1, x2)
        this.height = max(y1, y2)
        topRightY = min(y1, y2)
    }

    val area: Double
        get() = (width - bottomLeftX) * (topRightY - height)
    val dx: Double
        get() = width - bottomLeftX
    /**
     * topRightY is the smaller Y, so dy and area are zero or negative for any box.
     */
    val dy: Double
        get() = topRightY - height

    /**
     * Edges count as inside.
     */
    operator fun contains(p: Point): Boolean {
        return p.x.toDouble() in bottomLeftX..width && p.y >= topRightY && p.y <= height
    }

    operator fun contains(p: DoublePoint): Boolean {
        return p.x >= bottomLeftX && p.x <= width && p.y >= topRightY && p.y <= height
    }

    fun contains(x: Double, y: Double): Boolean {
        return x >= bottomLeftX && x <= width && y >= topRightY && y <= height
    }

    fun intersects(boundingBox: BoundingBox): Boolean {
        return (width >= boundingBox.bottomLeftX
                && height >= boundingBox.topRightY) && (boundingBox.width >= bottomLeftX
                && boundingBox.height >= topRightY)
    }

    /**
     * Printed order matches the four-value constructor, so feeding these numbers back rebuilds the
     * same box.
     */
    override fun toString(): String {
        return "BoundingBox[$bottomLeftX,$height,$width,$topRightY]"
    }
}
