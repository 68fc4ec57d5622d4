// Stand-in for the charts API server (not reachable here): chart airports, the current cycle,
// signed URLs that point back at this server, the chart lists and placeholder chart PNGs behind
// them, and the user's flights, pinboards, favourites, settings and latest SimBrief plans. It also
// answers the map page URL with an empty page, since the map renderer is not rebuilt.
package com.jaltetix.charts.stubs

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

internal class ChartsServer(private val url: String, private val identity: IdentityServer) {

    private val airports = stubData<List<Json>>("chart_airports.json")
    private val chartPackages = stubData<Map<String, Json>>("charts.json")
    private val cycle = stubData<Json>("cycle.json")
    private val simbriefPlans = stubData<Map<String, Json>>("simbrief.json")
    private val signingKey = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "HmacSHA256")

    /**
     * Flights, pinboards, favourites and settings live only in this object's memory and start
     * afresh at each start (settings from stubs/data), unlike the real service, which keeps a
     * user's data between runs.
     */
    val flights: MutableMap<String, Json> = Collections.synchronizedMap(LinkedHashMap())
    private val pinboards: MutableMap<String, Json> = Collections.synchronizedMap(HashMap())
    private val favorites: MutableList<Json> = Collections.synchronizedList(ArrayList())
    @Volatile
    private var settings = stubData<List<Json>>("settings.json")

    fun handle(call: Call) {
        call.on("GET", "map")?.let { return call.respond(200, MAP_PAGE.toByteArray(), "text/html") }
        // Signed URLs carry their own proof and are fetched without a token.
        call.on("GET", "files/*/*")?.let { (icao, file) -> return signedFile(call, icao, file) }
        val user = call.bearer?.let { identity.subjectOf(it) } ?: return call.json(mapOf("error" to "invalid_token"), 401)

        call.on("GET", "1/airports")?.let { return call.json(airports) }
        call.on("GET", "1/airports/*")?.let { (icao) ->
            return call.json(airports.firstOrNull { it["icao_airport_identifier"] == icao } ?: return call.notFound())
        }
        call.on("GET", "1/cycles/current")?.let { return call.json(cycle) }
        call.on("GET", "2/airports/*/signedurls/*")?.let { (icao, file) ->
            if (file != CHART_LIST && chartFor(icao, file) == null) return call.notFound()
            return call.text(signedUrl(icao, file))
        }
        call.on("GET", "1/simbrief/flightplans/latest")?.let {
            return call.json(simbriefPlans[call.query["username"]] ?: return call.notFound())
        }

        call.on("GET", "2/flights")?.let { return call.json(flights.values.filter { it["user_id"] == user }) }
        call.on("GET", "2/flights/*")?.let { (id) -> return call.json(flightOf(user, id) ?: return call.notFound()) }
        call.on("POST", "2/flights")?.let {
            val id = UUID.randomUUID().toString()
            val now = now()
            flights[id] = parseJson<Json>(call.body) + mapOf("id" to id, "user_id" to user, "date_created" to now, "date_modified" to now)
            return call.json(flights[id], 201)
        }
        call.on("PUT", "2/flights/*")?.let { (id) ->
            val flight = flightOf(user, id) ?: return call.notFound()
            flights[id] = parseJson<Json>(call.body) +
                    mapOf("id" to id, "user_id" to user, "date_created" to flight["date_created"], "date_modified" to now())
            return call.noContent()
        }
        call.on("DELETE", "2/flights/*")?.let { (id) ->
            flightOf(user, id) ?: return call.notFound()
            flights.remove(id)
            pinboards.remove(id)
            return call.noContent()
        }

        call.on("GET", "2/pinboards/flights/*")?.let { (id) ->
            val flight = flightOf(user, id) ?: return call.notFound()
            return call.json(pinboards[id] ?: emptyPinboard(flight))
        }
        call.on("POST", "2/pinboards/flights/*")?.let { (id) ->
            flightOf(user, id) ?: return call.notFound()
            pinboards[id] = parseJson(call.body)
            return call.noContent()
        }

        call.on("GET", "1/favorites")?.let { return call.json(favorites.toList()) }
        call.on("POST", "1/favorites")?.let {
            val favorite = parseJson<Json>(call.body)
            val icao = favorite.str(FAVORITE_ICAO) ?: return call.json(mapOf("error" to "$FAVORITE_ICAO is missing"), 400)
            synchronized(favorites) { if (favorites.none { it[FAVORITE_ICAO] == icao }) favorites += favorite }
            return call.noContent()
        }
        call.on("DELETE", "1/favorites/*")?.let { (icao) ->
            return if (favorites.removeAll { it[FAVORITE_ICAO] == icao }) call.noContent() else call.notFound()
        }

        call.on("GET", "1/settings")?.let { return call.json(settings) }
        call.on("PUT", "1/settings")?.let {
            settings = parseJson(call.body)
            return call.noContent()
        }
        call.notFound()
    }

    private fun flightOf(user: String, id: String) = flights[id]?.takeIf { it["user_id"] == user }

    /** A flight's pinboard before the app saves one: its airports in their roles, nothing pinned. */
    private fun emptyPinboard(flight: Json): Json {
        fun entry(icao: Any?, role: String) = mapOf("icao" to icao, "role" to role, "chart_ids" to emptyList<String>())
        val alternates = (flight["alternate_airports"] as List<*>?).orEmpty().map { entry(it, "Alternate") }
        return mapOf("airports" to listOf(entry(flight["departure_airport"], "Origin"),
                entry(flight["destination_airport"], "Destination")) + alternates)
    }

    private fun chartFor(icao: String, file: String) =
            chartPackages[icao]?.list("charts")?.firstOrNull { it["file_day"] == file || it["file_night"] == file }

    private fun signedUrl(icao: String, file: String): String {
        val expires = Date().time / 1000 + SIGNED_URL_SECONDS
        return "$url/files/$icao/$file?expires=$expires&signature=${signature(icao, file, expires.toString())}"
    }

    private fun signature(icao: String, file: String, expires: String): String =
            Mac.getInstance("HmacSHA256").apply { init(signingKey) }
                    .doFinal("$icao/$file/$expires".toByteArray())
                    .joinToString("") { "%02x".format(it) }

    private fun signedFile(call: Call, icao: String, file: String) {
        val expires = call.query["expires"].orEmpty()
        val valid = call.query["signature"] == signature(icao, file, expires) &&
                (expires.toLongOrNull() ?: 0) > Date().time / 1000
        if (!valid) return call.json(mapOf("error" to "invalid_signature"), 403)
        if (file == CHART_LIST) return call.json(chartPackages[icao] ?: return call.notFound())
        val chart = chartFor(icao, file) ?: return call.notFound()
        call.respond(200, placeholderPng(night = chart["file_night"] == file), "image/png")
    }

    /** A plain page-sized chart image: light for day, dark for night. */
    private fun placeholderPng(night: Boolean): ByteArray {
        val image = BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = if (night) Color(0x1E2630) else Color(0xF4F1E8)
            fillRect(0, 0, image.width, image.height)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .format(Date())

    companion object {
        const val CHART_LIST = "charts_v2.json"
        const val FAVORITE_ICAO = "icao_airport_identifier"
        const val SIGNED_URL_SECONDS = 3600L
        const val MAP_PAGE = "<!DOCTYPE html><html><head><title>Map</title></head><body></body></html>"
    }
}
