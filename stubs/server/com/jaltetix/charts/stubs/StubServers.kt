// Stand-in for the app's servers (none is reachable here): starts the local stand-ins of the
// sign-in provider, the charts API, the navdata API, the subscription check and the traffic API,
// each on a free loopback port, and points the app's base URL properties at them.
package com.jaltetix.charts.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlin.math.asin
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

typealias Json = Map<String, Any?>

/**
 * Tests and the start call [start] before the app's repos are first used. Every server keeps its
 * state in memory for the life of the JVM.
 */
object StubServers {

    /**
     * Billing: the subscription stand-in answers that there is no valid charts subscription unless
     * a test sets this.
     */
    @Volatile
    var subscriptionPaid = false

    /**
     * Traffic: whether the user's simulator is running and sending position reports; a test turns
     * it off to see the app find none.
     */
    @Volatile
    var simulatorRunning = true

    private var started = false
    private lateinit var identity: IdentityServer
    private lateinit var charts: ChartsServer

    /** Refresh tokens the sign-in stand-in has issued and still accepts. */
    val refreshTokens: Set<String> get() = identity.refreshTokens.keys

    /** Flights the charts API keeps, as the app sent them plus the id and dates it gave them. */
    val flights: List<Json> get() = charts.flights.values.toList()

    /**
     * Starts the servers once per JVM and sets the properties the app reads its base URLs from.
     */
    @Synchronized
    fun start(): StubServers {
        if (started) return this
        var failure: Throwable? = null
        // Servers started from a daemon thread get daemon dispatcher threads, so they never keep
        // the JVM alive.
        thread(isDaemon = true) {
            try {
                val identityUrl = serve { identity.handle(it) }
                identity = IdentityServer(identityUrl)
                val chartsUrl = serve { charts.handle(it) }
                charts = ChartsServer(chartsUrl, identity)
                val navdata = NavdataServer(identity)
                val subscriptions = SubscriptionServer(identity)
                val traffic = TrafficServer(identity)
                mapOf(
                    "charts.identity.url" to identityUrl,
                    "charts.identity.web.url" to identityUrl,
                    "charts.api.url" to chartsUrl,
                    "charts.map.url" to "$chartsUrl/map",
                    "charts.fmsdata.url" to serve { navdata.handle(it) },
                    "charts.subscriptions.url" to serve { subscriptions.handle(it) },
                    "charts.traffic.url" to serve { traffic.handle(it) }
                ).forEach { (key, value) -> System.setProperty(key, value) }
            } catch (ex: Throwable) {
                failure = ex
            }
        }.join()
        failure?.let { throw it }
        started = true
        return this
    }

    private fun serve(handler: (Call) -> Unit): String {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val call = Call(exchange)
            try {
                handler(call)
            } catch (ex: Exception) {
                ex.printStackTrace()
                call.json(mapOf("error" to ex.toString()), 500)
            } finally {
                exchange.close()
            }
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        return "http://127.0.0.1:${server.address.port}"
    }
}

/**
 * One request and its answer. Path segments and query values arrive decoded.
 */
internal class Call(private val exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val segments = exchange.requestURI.rawPath.split("/").filter { it.isNotEmpty() }.map { decode(it.replace("+", "%2B")) }
    val query = form(exchange.requestURI.rawQuery)
    val body: String by lazy { exchange.requestBody.readBytes().toString(Charsets.UTF_8) }
    val bearer: String? get() = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

    /**
     * The values that the pattern's "*" segments stand for, or null when the request doesn't
     * match. For GET /1/airports/ESSA, on("GET", "1/airports/" + "*") gives [ESSA].
     */
    fun on(method: String, pattern: String): List<String>? {
        val parts = pattern.split("/")
        if (method != this.method || parts.size != segments.size) return null
        if (parts.indices.any { parts[it] != "*" && parts[it] != segments[it] }) return null
        return parts.indices.filter { parts[it] == "*" }.map { segments[it] }
    }

    fun respond(code: Int, body: ByteArray = ByteArray(0), type: String = "application/json", headers: Map<String, String> = emptyMap()) {
        exchange.responseHeaders.add("Content-Type", type)
        headers.forEach { (key, value) -> exchange.responseHeaders.add(key, value) }
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }

    fun json(value: Any?, code: Int = 200) = respond(code, moshiAny.toJson(value).toByteArray())
    fun text(value: String, code: Int = 200) = respond(code, value.toByteArray(), "text/plain; charset=utf-8")
    fun noContent() = respond(204)
    fun notFound() = json(mapOf("error" to "not_found"), 404)
}

private fun decode(value: String): String = URLDecoder.decode(value, "UTF-8")

/** Reads `a=1&b=2` (a query or a form body). */
internal fun form(text: String?): Map<String, String> = text.orEmpty().split("&").filter { it.isNotEmpty() }
        .associate { decode(it.substringBefore("=")) to decode(it.substringAfter("=", "")) }

private val moshiAny = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

/**
 * Moshi reads every number as a Double: whole numbers become Longs, so that what is kept is
 * written back as it came (2401, not 2401.0).
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> parseJson(text: String): T {
    fun whole(value: Any?): Any? = when (value) {
        is Double -> if (value % 1.0 == 0.0 && Math.abs(value) < 1e15) value.toLong() else value
        is Map<*, *> -> value.mapValues { whole(it.value) }
        is List<*> -> value.map { whole(it) }
        else -> value
    }
    return whole(moshiAny.fromJson(text)) as T
}

/** The data set shipped in stubs/data, found on the class path under stubdata/. */
internal fun <T> stubData(name: String): T =
        parseJson(StubServers::class.java.getResourceAsStream("/stubdata/$name")!!.readBytes().toString(Charsets.UTF_8))

internal fun Json.str(key: String) = this[key] as String?
internal fun Json.num(key: String) = (this[key] as Number).toDouble()
@Suppress("UNCHECKED_CAST")
internal fun Json.list(key: String) = this[key] as List<Json>

/** Great-circle distance in nautical miles. */
internal fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLon = Math.toRadians(lon2 - lon1)
    val h = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
    return 2 * 3440.065 * asin(sqrt(h))
}

/** Initial true bearing in degrees, 0 to 360. */
internal fun bearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
    val phi1 = Math.toRadians(lat1)
    val phi2 = Math.toRadians(lat2)
    val dLon = Math.toRadians(lon2 - lon1)
    val y = sin(dLon) * cos(phi2)
    val x = cos(phi1) * sin(phi2) - sin(phi1) * cos(phi2) * cos(dLon)
    return (Math.toDegrees(atan2(y, x)) + 360) % 360
}
