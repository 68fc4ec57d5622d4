package com.jaltetix.charts.modules.main.chartviewer.chartmanager

/**
 * Chart png paths day and night
 */
data class ChartPngPath(val day: String, val night: String)
