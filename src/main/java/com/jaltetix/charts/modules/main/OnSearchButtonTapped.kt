/*
 * Calls the activity's search button handler, just as onSearchButtonClicked does.
 */
package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.onSearchButtonTapped(view: View?, activity: MainActivity) {
    activity.onSearchButtonClicked()
}
