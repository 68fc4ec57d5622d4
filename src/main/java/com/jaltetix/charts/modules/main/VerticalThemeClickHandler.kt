/*
 * Handles a press by calling switchTheme on the MainActivity passed in at construction.
 */
package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

class VerticalThemeClickHandler(private val activity: MainActivity) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        activity.switchTheme()
    }
}
