/*
 * Callbacks for a chart list: a chart tapped, or its overlay button tapped.
 */
package com.jaltetix.charts.modules.main.chartviewer.listeners

import com.jaltetix.charts.models.charts.Chart

interface OnChartListInteractionListener {
    fun onChartOverlayButtonClicked(chart:Chart)
    fun onChartClicked(chart:Chart)
}
