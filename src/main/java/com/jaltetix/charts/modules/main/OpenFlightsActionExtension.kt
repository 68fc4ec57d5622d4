package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * Extension form of openFlightsAction, with the activity as receiver.
 */
internal fun MainActivity.openFlightsAction(): suspend CoroutineScope.(View?) -> Unit = {
    onOpenFlightsButtonClicked()
}
