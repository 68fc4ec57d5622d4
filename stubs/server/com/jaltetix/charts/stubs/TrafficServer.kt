// Stand-in for the traffic API server (not reachable here): the position reports a simulator
// sends, from stubs/data/traffic.json. Each report there says how many seconds before a request it
// was made, so the reports stay as fresh as a running simulator's.
package com.jaltetix.charts.stubs

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class TrafficServer(private val identity: IdentityServer) {

    private val reports = stubData<List<Json>>("traffic.json")

    fun handle(call: Call) {
        call.bearer?.let { identity.subjectOf(it) } ?: return call.json(mapOf("error" to "invalid_token"), 401)
        call.on("GET", "reports")?.let { return call.json(reports(call.query)) }
        call.notFound()
    }

    /**
     * The reports by created_by, no older than age seconds, sorted on sort ("created", or a
     * leading "-" for newest first), at most size of them. A missing parameter doesn't filter.
     */
    private fun reports(query: Map<String, String>): List<Json> {
        val now = Date().time
        val age = query["age"]?.toLongOrNull()
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // A simulator that is off sends no reports.
        val found = reports.filter { StubServers.simulatorRunning }
                .filter { query["created_by"] == null || it["created_by"] == query["created_by"] }
                .filter { age == null || it.num("seconds_ago") <= age }
                .sortedBy { it.num("seconds_ago") }
                .let { if (query["sort"] == "created") it.reversed() else it }
                .map { it - "seconds_ago" + ("created" to format.format(Date(now - it.num("seconds_ago").toLong() * 1000))) }
        return found.take(query["size"]?.toIntOrNull() ?: found.size)
    }
}
