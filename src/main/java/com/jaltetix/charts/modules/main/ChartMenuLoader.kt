/*
 * Loads the chart list for the airport ICAO code given at construction and returns the
 * repository's result unchanged.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.network.repos.ChartsRepo

internal class ChartMenuLoader(private val icao: String) : () -> List<Chart>? {
  override operator fun invoke(): List<Chart>? = ChartsRepo.getChartsForAirportIcao(icao)
}
