package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * Switches the theme of [activity].
 */
fun CoroutineScope.onSwitchThemeClicked(view: View?, activity: MainActivity) {
    // All theme-switching behaviour is decided by MainActivity.switchTheme; nothing happens here.
    activity.switchTheme()
}
