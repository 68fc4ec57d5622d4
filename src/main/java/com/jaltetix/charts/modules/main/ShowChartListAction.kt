/*
 * Returns a suspend click handler that ignores its View and makes the activity's chart list
 * container visible at elevation 1.
 */
package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal fun showChartListAction(activity: MainActivity): suspend CoroutineScope.(View?) -> Unit = {
    activity.chartListContainer.visibility = View.VISIBLE
    activity.chartListContainer.elevation = 1f
}
