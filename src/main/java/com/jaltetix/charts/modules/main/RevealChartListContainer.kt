package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * Makes the chart list container of [activity] visible and raises its elevation.
 */
fun CoroutineScope.revealChartListContainer(view: View?, activity: MainActivity) {
    activity.chartListContainer.visibility = View.VISIBLE
    // Elevation is in pixels; 1f draws it above siblings with lower elevation.
    activity.chartListContainer.elevation = 1f
}
