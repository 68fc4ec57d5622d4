package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

/**
 * Shows the favorites popup of [activity].
 */
fun CoroutineScope.onFavoritesClicked(view: View?, activity: MainActivity) {
    // onFavoritesTapped shows the same popup, so click and tap stay identical.
    activity.showFavoritesPopup()
}
