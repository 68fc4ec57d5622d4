/*
 * Failure callback given to failUi when saving a favorite airport fails.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

object SaveFavoriteFailureHandler: (Exception) -> Unit {
    override fun invoke(exception: Exception) {

    }
}
