package se.melsarex.charts.AirportBrowser.Events

import com.jaltetix.charts.models.charts.Chart

/**
 * Shows the chart in the chart viewer; fromPinboard is true when a pinboard item asked for it.
 */
class ShowAirportChartEvent(val chart: Chart, val fromPinboard: Boolean)
