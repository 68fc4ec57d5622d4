package com.jaltetix.charts.models.misc

/**
 * A position on the map in decimal degrees.
 */
class LatLng(val latitude: Double, val longitude: Double)
