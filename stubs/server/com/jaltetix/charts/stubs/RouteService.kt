// Stand-in for the navdata API's routing (part of the navdata server, not reachable here): parses
// route strings against the data set and calculates routes over its airways.
package com.jaltetix.charts.stubs

import java.util.PriorityQueue

internal class RouteService(private val navdata: NavdataServer) {

    /** The route lists and errors while a route string is read. */
    private class Items {
        val expanded = mutableListOf<Json>()
        val compact = mutableListOf<Json>()
        val errors = mutableListOf<String>()

        fun add(item: Json) {
            expanded += item
            compact += item
        }

        fun error(message: String, wrongValue: String) {
            errors += message
            add(item(ERROR, false, mapOf("message" to message, "wrong_value" to wrongValue)))
        }
    }

    private class Edge(val from: String, val to: String, val airway: String, val distance: Double)

    /**
     * Reads "DEP[-RWY] [SID] FIX AIRWAY FIX DCT FIX … [STAR] DEST[-RWY | -APP | -TRANS.APP]" ("/"
     * may stand for "-") into the RouteResponse shape. Airways are expanded into their fixes in the
     * expanded items and kept whole in the compact items; each token that can't be resolved
     * becomes an error item and an entry in errors.
     */
    fun validate(routeString: String): Json {
        val tokens = routeString.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
        val items = Items()
        if (tokens.size < 2) {
            items.error("A route needs a departure and a destination airport", routeString)
            return mapOf("compact_route_items" to items.compact, "expanded_route_items" to items.expanded, "errors" to items.errors)
        }
        val (departureIcao, departureSuffix) = endpoint(tokens.first())
        val (destinationIcao, destinationSuffix) = endpoint(tokens.last())
        val departure = navdata.airport(departureIcao)?.toMutableMap()
        val destination = navdata.airport(destinationIcao)?.toMutableMap()
        var sid: Json? = null
        var star: Json? = null
        var approach: Json? = null

        if (departure == null) items.error("Unknown airport $departureIcao", tokens.first())
        else if (departureSuffix != null) {
            if (hasRunway(departure, departureSuffix)) departure["selected_runway"] = "RW$departureSuffix"
            else items.error("Unknown runway $departureSuffix at $departureIcao", departureSuffix)
        }

        var position = departure?.let { point(it) }
        var previousFix: Json? = null
        val middle = tokens.subList(1, tokens.size - 1)
        middle.forEachIndexed { index, token ->
            val airway = navdata.airway(token)
            val sidFound = navdata.procedures("sids", departureIcao).firstOrNull { it["identifier"] == token }
            val starFound = navdata.procedures("stars", destinationIcao).firstOrNull { it["identifier"] == token }
            val fix = if (token == "DCT" || airway != null) null else fix(token, position)
            when {
                token == "DCT" -> {
                    val next = middle.getOrNull(index + 1)
                    val to = if (next == null) destination?.let { point(it) } else fix(next, position)?.let { point(it) }
                    items.add(airwayItem("DCT", position, to))
                }
                index == 0 && sidFound != null -> {
                    val transition = middle.getOrNull(1)?.takeIf { it in sidFound["transition_points"] as List<*> }
                    sid = sidFound + ("selected_transition_point" to transition)
                }
                starFound != null -> star = starFound
                airway != null -> {
                    val entry = previousFix
                    val exit = middle.getOrNull(index + 1)?.let { fix(it, position) }
                    val fixes = airwayFixes(airway)
                    when {
                        entry == null || exit == null || entry["ident"] == exit["ident"] -> items.error("$token must join two fixes on it", token)
                        entry["ident"] !in fixes -> items.error("${entry["ident"]} is not on $token", token)
                        exit["ident"] !in fixes -> items.error("${exit["ident"]} is not on $token", token)
                        else -> expand(items, airway, fixes, entry, exit)
                    }
                }
                fix != null -> {
                    items.add(item(FIX, true, fix))
                    position = point(fix)
                }
                else -> items.error("Unknown fix $token", token)
            }
            previousFix = fix
        }

        if (destination == null) items.error("Unknown airport $destinationIcao", tokens.last())
        else if (destinationSuffix != null) {
            val transition = destinationSuffix.substringBefore(".", "").ifEmpty { null }
            val approachId = destinationSuffix.substringAfter(".")
            val found = navdata.procedures("approaches", destinationIcao).firstOrNull { it["identifier"] == approachId }
            when {
                found != null && (transition == null || transition in found["transition_points"] as List<*>) -> {
                    approach = found + ("selected_transition_point" to transition)
                    destination["selected_runway"] = (found["runways"] as List<*>).firstOrNull()
                }
                found != null -> items.error("$transition is no transition of $approachId", destinationSuffix)
                hasRunway(destination, destinationSuffix) -> destination["selected_runway"] = "RW$destinationSuffix"
                else -> items.error("Unknown approach or runway $destinationSuffix at $destinationIcao", destinationSuffix)
            }
        }

        return mapOf(
            "departure" to departure,
            "destination" to destination,
            "sid" to sid,
            "star" to star,
            "approach" to approach,
            "compact_route_items" to items.compact,
            "expanded_route_items" to items.expanded,
            "errors" to items.errors
        )
    }

    /**
     * A route string from origin to destination: direct to the nearest airway fix at the level
     * ("H" or "L"; "B" airways serve both), the shortest way over the airways to the airway fix
     * nearest the destination, then direct. "ORIG DCT DEST" when no airway joins them.
     */
    fun calculate(origin: String, destination: String, level: String?): String? {
        val from = navdata.airport(origin) ?: return null
        val to = navdata.airport(destination) ?: return null
        val segments = navdata.airways.filter { level == null || it["level"] == level || it["level"] == "B" }.flatMap { it.list("segments") }
        val positions = segments.flatMap {
            listOf(it.str("fix_identifier_start")!! to (it.num("latitude_start") to it.num("longitude_start")),
                    it.str("fix_identifier_end")!! to (it.num("latitude_end") to it.num("longitude_end")))
        }.toMap()
        if (positions.isEmpty()) return "$origin DCT $destination"
        val edges = segments.flatMap {
            val start = it.str("fix_identifier_start")!!
            val end = it.str("fix_identifier_end")!!
            val airway = it.str("route_identifier")!!
            listOf(Edge(start, end, airway, it.num("distance")), Edge(end, start, airway, it.num("distance")))
        }.groupBy { it.from }
        fun nearest(airport: Json) = positions.minByOrNull { nm(point(airport), it.value) }!!.key
        val entry = nearest(from)
        val exit = nearest(to)

        // Dijkstra over the airway fixes.
        val best = mutableMapOf(entry to 0.0)
        val via = mutableMapOf<String, Edge>()
        val queue = PriorityQueue<Pair<String, Double>>(compareBy { it.second })
        queue += entry to 0.0
        while (queue.isNotEmpty()) {
            val (fix, length) = queue.poll()
            if (fix == exit) break
            if (length > best.getValue(fix)) continue
            for (edge in edges[fix].orEmpty()) {
                val next = length + edge.distance
                if (next < (best[edge.to] ?: Double.MAX_VALUE)) {
                    best[edge.to] = next
                    via[edge.to] = edge
                    queue += edge.to to next
                }
            }
        }
        if (exit !in best) return "$origin DCT $destination"

        val path = generateSequence(via[exit]) { via[it.from] }.toList().reversed()
        val parts = mutableListOf(origin, "DCT", entry)
        path.forEachIndexed { index, edge ->
            // An airway is written once, with the fix where the route leaves it.
            if (path.getOrNull(index + 1)?.airway != edge.airway) parts += listOf(edge.airway, edge.to)
        }
        return (parts + listOf("DCT", destination)).joinToString(" ")
    }

    /** "ESSA-19R" or "ESSA/19R" → ("ESSA", "19R"); "ESSA" → ("ESSA", null). */
    private fun endpoint(token: String): Pair<String, String?> {
        val parts = token.split('-', '/', limit = 2)
        return parts[0] to parts.getOrNull(1)
    }

    private fun hasRunway(airport: Json, runway: String) = "RW$runway" in airport["runways"] as List<*>

    /** The fix with this identifier nearest the position (identifiers may repeat far apart). */
    private fun fix(ident: String, position: Point?) = navdata.fixes.filter { it["ident"] == ident }
            .minByOrNull { if (position == null) 0.0 else nm(position, point(it)) }

    private fun airwayFixes(airway: Json): List<String> {
        val segments = airway.list("segments")
        return segments.take(1).map { it.str("fix_identifier_start")!! } + segments.map { it.str("fix_identifier_end")!! }
    }

    /**
     * Adds the airway from entry to exit: one item in the compact list, and each of its segments
     * with the fixes between them in the expanded list. The exit fix is the next token's item.
     */
    private fun expand(items: Items, airway: Json, fixes: List<String>, entry: Json, exit: Json) {
        val name = airway.str("route_identifier")!!
        val from = fixes.indexOf(entry.str("ident"))
        val to = fixes.indexOf(exit.str("ident"))
        val path = if (from < to) fixes.subList(from + 1, to + 1) else fixes.subList(to, from).reversed()
        var position = point(entry)
        var length = 0.0
        path.forEachIndexed { index, ident ->
            val fix = if (index == path.lastIndex) exit else fix(ident, position)!!
            items.expanded += airwayItem(name, position, point(fix))
            length += nm(position, point(fix))
            if (index < path.lastIndex) items.expanded += item(FIX, true, fix)
            position = point(fix)
        }
        items.compact += airwayItem(name, point(entry), point(exit), length)
    }

    companion object {
        const val ERROR = 0
        const val FIX = 1
        const val AIRWAY = 2

        private fun item(type: Int, valid: Boolean, data: Json): Json = mapOf("type" to type, "is_valid" to valid, "item_data" to data)

        /**
         * A RouteAirway item: the airway, the bearing from one end to the other and the distance
         * (straight unless given), or zeros when an end is unknown.
         */
        private fun airwayItem(ident: String, from: Point?, to: Point?, length: Double? = null): Json = item(AIRWAY, true, mapOf(
            "airway_ident" to ident,
            "bearing" to if (from == null || to == null) 0.0 else round(bearing(from.first, from.second, to.first, to.second)),
            "distance" to if (from == null || to == null) 0.0 else round(length ?: nm(from, to))
        ))

        private fun point(item: Json): Point = item.num("latitude") to item.num("longitude")
        private fun nm(a: Point, b: Point) = distance(a.first, a.second, b.first, b.second)
        private fun round(value: Double) = Math.round(value * 10) / 10.0
    }
}
