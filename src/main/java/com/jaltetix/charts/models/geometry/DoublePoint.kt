package com.jaltetix.charts.models.geometry

/**
 * A point with Double coordinates, as BoundingBox holds its bounds.
 */
class DoublePoint(val x: Double, val y: Double)
