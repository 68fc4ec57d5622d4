/*
 * Routes a change-layer click to onChangeLayerButtonClicked on the receiver activity.
 */
package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal suspend fun MainActivity.onChangeLayerClick(
        scope: CoroutineScope,
        view: View?
) {
    onChangeLayerButtonClicked()
}
