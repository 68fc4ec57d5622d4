/*
 * Returns a suspend click handler that ignores its View and calls the activity's open-flights
 * handler.
 */
package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal fun openFlightsAction(activity: MainActivity): suspend CoroutineScope.(View?) -> Unit = {
    activity.onOpenFlightsButtonClicked()
}
