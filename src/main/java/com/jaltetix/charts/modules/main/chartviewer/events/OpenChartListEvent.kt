package com.jaltetix.charts.modules.main.chartviewer.events

import com.jaltetix.charts.models.navdata.Airport

/**
 * Event signifying that chart list should be opened.
 */
class OpenChartListEvent(val airport: Airport)
