/*
 * Calls the activity's open flights button handler, just as onOpenFlightsClicked does.
 */
package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.onOpenFlightsTapped(view: View?, activity: MainActivity) {
    activity.onOpenFlightsButtonClicked()
}
