/*
 * Runs a geographic search around the given coordinates, passing a level code taken from the
 * current map level.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.network.repos.FmsRepo
import com.jaltetix.charts.network.responses.SuperSearchResponse
import com.jaltetix.charts.singletons.MapLevel
import com.jaltetix.charts.singletons.RuntimeModel

internal class GeoSearchLoader(private val latitude: Double, private val longitude: Double) :
    () -> SuperSearchResponse? {
  override operator fun invoke(): SuperSearchResponse? {
    // HIGH maps to "H", and every other level maps to "L".
    val mapLevel = if (RuntimeModel.mapLevel == MapLevel.HIGH) "H" else "L"
    return FmsRepo.geoSearch(latitude, longitude, 5.0, mapLevel)
  }
}
