// Stand-in for the navdata (FMS data) API server (not reachable here): airports, runways,
// communications and terminal procedures by airport, quick geo search, geo search and text search
// over the data set in stubs/data, route validation and route calculation (RouteService).
package com.jaltetix.charts.stubs

import kotlin.math.cos
import kotlin.math.hypot

internal typealias Point = Pair<Double, Double>

internal class NavdataServer(private val identity: IdentityServer) {

    /** One kind of object in the search answers, with the key its list goes under. */
    private class Kind(val key: String, val items: List<Json>, val identifierKey: String, val levelKey: String?,
                       val distance: (Json, Point) -> Double?)

    val airports = stubData<List<Json>>("airports.json")
    private val runways = stubData<List<Json>>("runways.json")
    private val communications = stubData<List<Json>>("communications.json")
    private val procedures = stubData<Map<String, List<Json>>>("procedures.json")
    private val fixLists = stubData<Map<String, List<Json>>>("fixes.json")
    private val airspaces = stubData<Map<String, List<Json>>>("airspaces.json")
    val airways = stubData<List<Json>>("airways.json")
    /** Waypoints, VHF and NDB navaids; each says which it is in object_type. */
    val fixes = fixLists.values.flatten()
    private val routes = RouteService(this)

    fun handle(call: Call) {
        call.bearer?.let { identity.subjectOf(it) } ?: return call.json(mapOf("error" to "invalid_token"), 401)
        call.on("GET", "1/airports/*")?.let { (icao) -> return call.json(airport(icao) ?: return call.notFound()) }
        call.on("GET", "1/airports/*/runways")?.let { (icao) ->
            airport(icao) ?: return call.notFound()
            return call.json(runways.filter { it["airport_icao_identifier"] == icao })
        }
        call.on("GET", "1/communications/airports/*")?.let { (icao) ->
            airport(icao) ?: return call.notFound()
            return call.json(communications.filter { it["airport_identifier"] == icao })
        }
        for (type in listOf("sids", "stars", "approaches")) {
            call.on("GET", "1/*/$type")?.let { (icao) ->
                airport(icao) ?: return call.notFound()
                return call.json(procedures(type, icao))
            }
        }
        call.on("GET", "1/quickgeosearch")?.let { return geoSearch(call, quick = true) }
        call.on("GET", "1/geosearch")?.let { return geoSearch(call, quick = false) }
        call.on("GET", "1/search")?.let {
            return call.json(textSearch(call.query["search"].orEmpty(), call.query["size"]?.toIntOrNull() ?: 10))
        }
        call.on("GET", "2/routing/*")?.let { (route) -> return call.json(routes.validate(route)) }
        call.on("GET", "1/RouteCalculation")?.let {
            val route = routes.calculate(call.query["origin"].orEmpty(), call.query["destination"].orEmpty(), call.query["level"])
            return call.text(route ?: return call.notFound())
        }
        call.notFound()
    }

    fun airport(icao: String) = airports.firstOrNull { it["icao_code"] == icao }

    fun procedures(type: String, icao: String) = procedures.getValue(type).filter { it["airport"] == icao }

    fun airway(name: String) = airways.firstOrNull { it["route_identifier"] == name }

    /**
     * The kinds in the order of the app's search answers. The quick geo search lists airway
     * segments, the other searches whole airways.
     */
    private fun kinds(quick: Boolean): List<Kind> {
        fun at(latKey: String, lonKey: String) = { item: Json, p: Point -> distance(item.num(latKey), item.num(lonKey), p.first, p.second) }
        val inside = { item: Json, p: Point -> if (contains(item.str("geometry")!!, p)) 0.0 else null }
        val segments = airways.flatMap { it.list("segments") }
        return listOf(
            Kind("airports", airports, "icao_code", null, at("latitude", "longitude")),
            if (quick) Kind("airway_segments", segments, "route_identifier", "level") { s, p -> segmentDistance(s, p) }
            else Kind("airways", airways, "route_identifier", "level") { a, p -> a.list("segments").minOf { segmentDistance(it, p) } },
            Kind("holding_patterns", airspaces.getValue("holding_patterns"), "fix_ident", null, at("fix_latitude", "fix_longitude")),
            Kind("flight_information_regions", airspaces.getValue("flight_information_regions"), "identifier", null, inside),
            Kind("controlled_airspaces", airspaces.getValue("controlled_airspaces"), "id", "level", inside),
            Kind("restrictive_airspaces", airspaces.getValue("restrictive_airspaces"), "icao_code", "level", inside),
            Kind("vhf_navaids", fixLists.getValue("vhf_navaids"), "ident", null, at("latitude", "longitude")),
            Kind("ndb_navaids", fixLists.getValue("ndb_navaids"), "ident", null, at("latitude", "longitude")),
            Kind("waypoints", fixLists.getValue("waypoints"), "ident", "usage_level", at("latitude", "longitude"))
        )
    }

    /**
     * Each kind's objects within range (nautical miles) of the point, at the level asked ("H" or
     * "L"; "B" objects serve both), nearest first. Airspaces count when they hold the point. The
     * quick search keeps only the nearest of each kind.
     */
    private fun geoSearch(call: Call, quick: Boolean) {
        val latitude = call.query["latitude"]?.toDoubleOrNull()
        val longitude = call.query["longitude"]?.toDoubleOrNull()
        val range = call.query["range"]?.toDoubleOrNull()
        if (latitude == null || longitude == null || range == null) return call.json(mapOf("error" to "latitude, longitude and range are needed"), 400)
        val level = call.query["level"]
        call.json(kinds(quick).associate { kind ->
            val hits = kind.items
                    .filter { level == null || kind.levelKey == null || it[kind.levelKey] == level || it[kind.levelKey] == "B" }
                    .mapNotNull { item -> kind.distance(item, latitude to longitude)?.takeIf { it <= range }?.let { item to it } }
                    .sortedBy { it.second }
                    .map { it.first }
            kind.key to if (quick) hits.take(1) else hits
        })
    }

    /**
     * Objects whose identifier equals or starts with the text, then those whose name holds it, up
     * to size of each kind. Blank text matches nothing.
     */
    private fun textSearch(search: String, size: Int): Json {
        val text = search.trim().uppercase()
        return kinds(quick = false).associate { kind ->
            kind.key to if (text.isEmpty()) emptyList() else kind.items.mapNotNull { item ->
                val identifier = item.str(kind.identifierKey).orEmpty().uppercase()
                val rank = when {
                    identifier == text -> 0
                    identifier.startsWith(text) -> 1
                    item.str("name").orEmpty().uppercase().contains(text) -> 2
                    else -> null
                }
                rank?.let { item to it }
            }.sortedBy { it.second }.map { it.first }.take(size)
        }
    }

    /** Distance in nautical miles from the point to an airway segment, on a local flat projection. */
    private fun segmentDistance(segment: Json, p: Point): Double {
        val scale = cos(Math.toRadians(p.first)) * 60
        val ax = (segment.num("longitude_start") - p.second) * scale
        val ay = (segment.num("latitude_start") - p.first) * 60
        val dx = (segment.num("longitude_end") - p.second) * scale - ax
        val dy = (segment.num("latitude_end") - p.first) * 60 - ay
        val t = (-(ax * dx + ay * dy) / (dx * dx + dy * dy)).coerceIn(0.0, 1.0)
        return hypot(ax + t * dx, ay + t * dy)
    }

    /** Whether a GeoJSON polygon (as the app's models carry it, a string) holds the point. */
    private fun contains(geometry: String, p: Point): Boolean {
        @Suppress("UNCHECKED_CAST")
        val ring = (parseJson<Json>(geometry)["coordinates"] as List<List<List<Number>>>).first()
            .map { (lon, lat) -> lon.toDouble() to lat.toDouble() }
        var inside = false
        for (i in ring.indices) {
            val (x1, y1) = ring[i]
            val (x2, y2) = ring[(i + ring.size - 1) % ring.size]
            if ((y1 > p.first) != (y2 > p.first) && p.second < (x2 - x1) * (p.first - y1) / (y2 - y1) + x1) inside = !inside
        }
        return inside
    }
}
