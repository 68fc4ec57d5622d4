package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * Extension form of favoritesPopupAction: the activity is the receiver, not a parameter.
 */
internal fun MainActivity.favoritesPopupAction(): suspend CoroutineScope.(View?) -> Unit = {
    showFavoritesPopup()
}
