/*
 * Carries the Chart that should be shown as a map overlay.
 */
package com.jaltetix.charts.events.charts

import com.jaltetix.charts.models.charts.Chart

class ShowOverlayChartOnMapEvent(val chart: Chart)
