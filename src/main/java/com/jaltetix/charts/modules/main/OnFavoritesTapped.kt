/*
 * Shows the activity's favorites popup, just as onFavoritesClicked does.
 */
package com.jaltetix.charts.modules.main

import android.view.View
import kotlinx.coroutines.CoroutineScope

fun CoroutineScope.onFavoritesTapped(view: View?, activity: MainActivity) {
    activity.showFavoritesPopup()
}
