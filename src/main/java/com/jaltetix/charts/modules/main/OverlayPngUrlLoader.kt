/*
 * Requests a signed PNG URL for the chart's airport and filename from the charts repository.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.network.repos.ChartsRepo

internal class OverlayPngUrlLoader(private val chart: Chart, private val chartFilename: String?) : () -> String? {
  override operator fun invoke(): String? {
    // A null identifier or filename throws NullPointerException.
    return ChartsRepo.getSignedPngUrl(chart.icaoAirportIdentifier!!, chartFilename!!)
  }

}
