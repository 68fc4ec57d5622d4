package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * Same behaviour as searchButtonAction; the View argument is ignored here too.
 */
internal fun searchButtonAction4(activity: MainActivity): suspend CoroutineScope.(View?) -> Unit = {
    activity.onSearchButtonClicked()
}
