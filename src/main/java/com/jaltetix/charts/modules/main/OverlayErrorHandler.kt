/*
 * Handles an overlay exception by printing its stack trace to standard error.
 */
package com.jaltetix.charts.modules.main

internal object OverlayErrorHandler : (Exception) -> Unit {
  override operator fun invoke(e: Exception) {
    e.printStackTrace()
  }

}
