/*
 * Carries a new integer zoom level in a mutable field.
 */
package com.jaltetix.charts.events

class NewZoomLevelEvent(var zoomLevel: Int)
