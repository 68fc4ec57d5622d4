// Stand-in for the subscription (billing) server (not reachable here, and billing is not
// rebuilt): the user's valid subscriptions. It answers that there are none, so the app runs in
// its demo mode, unless a test sets StubServers.subscriptionPaid.
package com.jaltetix.charts.stubs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class SubscriptionServer(private val identity: IdentityServer) {

    fun handle(call: Call) {
        call.bearer?.let { identity.subjectOf(it) } ?: return call.json(mapOf("error" to "invalid_token"), 401)
        call.on("GET", "1/subscriptions/valid")?.let {
            if (!StubServers.subscriptionPaid) return call.json(emptyList<Json>())
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            val now = Date()
            return call.json(listOf(mapOf(
                "date_active" to day.format(now),
                "date_expiry" to day.format(Date(now.time + 365L * 24 * 3600 * 1000)),
                "type" to "charts",
                "subscription_name" to "Charts"
            )))
        }
        call.notFound()
    }
}
