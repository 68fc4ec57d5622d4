/*
 * Returns a suspend click handler that ignores its View and shows the activity's favorites popup.
 */
package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

internal fun favoritesPopupAction(activity: MainActivity): suspend CoroutineScope.(View?) -> Unit = {
    activity.showFavoritesPopup()
}
