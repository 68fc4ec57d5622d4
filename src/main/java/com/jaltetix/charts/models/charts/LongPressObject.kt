/*
 * Bundles a long-press position as latitude and longitude, pixel coordinates and view size.
 */
package com.jaltetix.charts.models.charts

class LongPressObject(
    val clickLat: Double,
    val clickLng: Double,
    val clickX: Int,
    val clickY: Int,
    val viewWidth: Int,
    val viewHeight: Int
)
