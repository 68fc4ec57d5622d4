package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * Extension form of openFlightsAction7, with the activity as receiver.
 */
internal fun MainActivity.openFlightsAction8(): suspend CoroutineScope.(View?) -> Unit = {
    onOpenFlightsButtonClicked()
}
