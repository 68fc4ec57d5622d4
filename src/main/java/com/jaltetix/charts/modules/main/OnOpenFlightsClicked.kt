package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards to the open flights button handler of [activity].
 */
fun CoroutineScope.onOpenFlightsClicked(view: View?, activity: MainActivity) {
    // onOpenFlightsTapped calls the same handler, so click and tap behave alike.
    activity.onOpenFlightsButtonClicked()
}
