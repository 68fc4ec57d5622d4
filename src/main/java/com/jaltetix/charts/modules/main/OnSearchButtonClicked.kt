package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * Forwards to the search button handler of [activity].
 */
fun CoroutineScope.onSearchButtonClicked(view: View?, activity: MainActivity) {
    // onSearchButtonTapped calls the same handler, so click and tap behave alike.
    activity.onSearchButtonClicked()
}
