/*
 * Fetches a user's traffic reports through a single Retrofit GET; a null size or age is dropped
 * from the query.
 */
package com.jaltetix.charts.network.services

import com.jaltetix.charts.models.traffic.Traffic
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Query

interface TrafficApi {
    @GET("/reports")
    fun getTraffic(
        @Query("size") size: Int?,
        @Query("sort") sort: String,
        @Query("age") age: Int?,
        @Query("created_by") userSub: String
    ): Deferred<List<Traffic>>
}
