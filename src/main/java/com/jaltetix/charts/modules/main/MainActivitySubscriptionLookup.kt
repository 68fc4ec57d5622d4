/*
 * Exposes SubscriptionRepo.getSubscription as a function object, passing its nullable list
 * straight through on each call.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.models.charts.Subscription
import com.jaltetix.charts.network.repos.SubscriptionRepo

internal object MainActivitySubscriptionLookup : () -> List<Subscription>? {
    override fun invoke(): List<Subscription>? = SubscriptionRepo.getSubscription()
}
