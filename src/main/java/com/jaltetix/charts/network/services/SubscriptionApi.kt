/*
 * Declares one Retrofit GET that fetches the list of currently valid subscriptions.
 */
package com.jaltetix.charts.network.services

import com.jaltetix.charts.models.charts.Subscription
import kotlinx.coroutines.Deferred
import retrofit2.http.GET

interface SubscriptionApi {

    @GET("/1/subscriptions/valid")
    fun getSubscription(): Deferred<List<Subscription>>
}
