package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * Shows the settings popup of [activity].
 */
fun CoroutineScope.onSettingsButtonClicked(view: View?, activity: MainActivity) {
    // Popup creation and display are handled entirely by MainActivity.showSettingsPopup.
    activity.showSettingsPopup()
}
