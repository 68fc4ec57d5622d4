/*
 * Handles a press by calling showSettingsPopup on the MainActivity passed in at construction.
 */
package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

class VerticalSettingsClickHandler(private val activity: MainActivity) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        activity.showSettingsPopup()
    }
}
