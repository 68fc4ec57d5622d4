/*
 * Fetches the latest Simbrief flight plan for a username; unlike the other calls here, exceptions
 * reach the caller.
 */
package com.jaltetix.charts.network.repos

import com.jaltetix.charts.models.simbrief.SimbriefFlightplan

suspend fun getLatestSimbriefFlightPlan(
    username: String
): SimbriefFlightplan = ChartsRepo.chartsApi.getLatestSimbriefFlightPlan(
    username
).await()
