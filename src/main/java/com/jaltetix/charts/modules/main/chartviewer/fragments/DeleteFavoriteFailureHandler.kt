/*
 * Failure callback given to failUi when removing a favorite airport fails.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

object DeleteFavoriteFailureHandler: (Exception) -> Unit {
    override fun invoke(exception: Exception) {

    }
}
