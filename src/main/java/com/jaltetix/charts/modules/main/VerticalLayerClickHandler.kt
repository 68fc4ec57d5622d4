/*
 * Handles a press by calling onChangeLayerButtonClicked on the MainActivity passed in at
 * construction.
 */
package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

class VerticalLayerClickHandler(private val activity: MainActivity) {

    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        activity.onChangeLayerButtonClicked()
    }
}
