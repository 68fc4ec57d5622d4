/*
 * Serves as an exception callback whose body ignores the exception it receives.
 */
package com.jaltetix.charts.modules.main

internal object FlightOpenErrorHandler : (Exception) -> Unit {
  override operator fun invoke(it: Exception) {
  }

}
