/*
 * Declares the Retrofit calls for navigation data: airports, procedures, navaids, waypoints,
 * airways, airspaces, communications and route handling, all against the FMS data service. Most
 * list lookups share one set of query parameters (search, filter, orderby, ll, level) and add
 * nullable size or offset for paging. Retrofit leaves out any @Query whose value is null, but
 * always sends the non-null String parameters. Each method returns a Deferred that the caller
 * awaits. The companion holds the service's address.
 */
package com.jaltetix.charts.network.services

import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.AirportCommunication
import com.jaltetix.charts.models.navdata.Airway
import com.jaltetix.charts.models.navdata.AirwaySegment
import com.jaltetix.charts.models.navdata.ControlledAirspace
import com.jaltetix.charts.models.navdata.EnrouteCommunication
import com.jaltetix.charts.models.navdata.Fix
import com.jaltetix.charts.models.navdata.FlightInformationRegion
import com.jaltetix.charts.models.navdata.HoldingPattern
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.RestrictiveAirspace
import com.jaltetix.charts.models.navdata.Runway
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.models.route.RouteResponse
import com.jaltetix.charts.network.responses.QuickGeoSearchResponse
import com.jaltetix.charts.network.responses.SuperSearchResponse
import kotlinx.coroutines.Deferred
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface FmsDataApi {
    /**
     * A null limit drops size from the URL, so the server decides how many airports come back.
     * Every String here is sent on every call.
     */
    @GET("/1/airports")
    fun getAirports(
        @Query("size") limit: Int?,
        @Query("filter") filter: String,
        @Query("orderby") orderBy: String,
        @Query("search") searchString: String,
        @Query("ll") latLngRange: String,
        @Query("level") level: String
    ): Deferred<List<Airport>>

    /**
     * Uses the same path shape as ChartsApi.getAirportByIcao but decodes into the navdata Airport
     * model rather than ChartAirport.
     */
    @GET("/1/airports/{icao}")
    fun getAirportByIcao(@Path("icao") icao: String): Deferred<Airport>

    /**
     * Takes the same parameters as geoSearch but decodes into QuickGeoSearchResponse; geoSearch
     * returns the fuller SuperSearchResponse.
     */
    @GET("1/quickgeosearch")
    fun quickGeoSearch(
        @Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
        @Query("range") range: Double,
        @Query("level") level: String
    ): Deferred<QuickGeoSearchResponse>

    @GET("1/geosearch")
    fun geoSearch(
        @Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
        @Query("range") range: Double,
        @Query("level") level: String
    ): Deferred<SuperSearchResponse>

    /**
     * size is a non-null Int here, so unlike the other list calls it is sent on every call.
     */
    @GET("1/search")
    fun superSearch(
            @Query("search") search: String,
            @Query("size") size: Int
    ): Deferred<SuperSearchResponse>

    /**
     * The airport identifier is the first path segment, with no "airports" prefix. The SID and
     * STAR lookups below follow this same airport-then-procedure layout.
     */
    @GET("1/{airport_icao}/approaches/{approach_identifier}")
    fun getApproach(@Path("airport_icao") airportIcao: String, @Path("approach_identifier") approachIdentifier: String): Deferred<TerminalProcedure>

    @GET("1/{id}/approaches")
    fun getApproachesByAirportId(@Path("id") id: String): Deferred<List<TerminalProcedure>>

    /**
     * offset and size are nullable, so a caller can page through results or leave either one out
     * to get the server's default.
     */
    @GET("/1/communications/enroute")
    fun getCommunicationsForFir(
            @Query("icaoCode") icao: String,
            @Query("search") search: String,
            @Query("filter") filter: String,
            @Query("ll") latLngRange: String,
            @Query("offset") offset: Int?,
            @Query("size") size: Int?,
            @Query("orderby") orderby: String
    ): Deferred<List<EnrouteCommunication>>

    @GET("/1/communications/airports/{icao}")
    fun getCommunicationsForAirport(@Path("icao") icao: String): Deferred<List<AirportCommunication>>

    @GET("/1/airports/{icao}/runways")
    fun getRunwaysForAirport(@Path("icao") icao: String): Deferred<List<Runway>>

    /**
     * Shares its shape with getApproach: a single procedure by identifier. The paired list call
     * below returns every SID for the airport.
     */
    @GET("1/{airport_icao}/sids/{sidIdentifier}")
    fun getSid(@Path("airport_icao") airportIcao: String, @Path("sidIdentifier") sidIdentifier: String): Deferred<TerminalProcedure>

    @GET("1/{id}/sids")
    fun getSidsByAirportId(@Path("id") id: String): Deferred<List<TerminalProcedure>>

    /**
     * The waypoint is addressed by two path segments, id and icao, and both must be given.
     */
    @GET("1/waypoints/{id}/{icao}/sids")
    fun getSidsForWaypoint(@Path("id") id: String, @Path("icao") icao: String): Deferred<List<TerminalProcedure>>

    @GET("1/{airport_icao}/stars/{starIdentifier}")
    fun getStar(@Path("airport_icao") airportIcao: String, @Path("starIdentifier") starIdentifier: String): Deferred<TerminalProcedure>

    @GET("1/{id}/stars")
    fun getStarsByAirportId(@Path("id") id: String): Deferred<List<TerminalProcedure>>

    @GET("1/waypoints/{id}/{icao}/stars")
    fun getStarsForWaypoint(@Path("id") id: String, @Path("icao") icao: String): Deferred<List<TerminalProcedure>>

    /**
     * The response body comes back as a raw String and is not parsed into a model, so callers must
     * interpret it themselves.
     */
    @GET("1/RouteCalculation")
    fun routeCalculation(
        @Query("origin") originIcao: String,
        @Query("destination") destinationIcao: String,
        @Query("level") level: String
    ): Deferred<String>

    /**
     * The expand query is fixed in the path. Because the route string is a path value, Retrofit
     * percent-encodes it, so spaces and slashes stay inside this one segment.
     */
    @GET("2/routing/{route_string}?expand=expanded_route_items,compact_route_items")
    fun validateRoute(
        @Path("route_string") routeString: String
    ): Deferred<RouteResponse>

    /**
     * The seven-parameter shape here is shared by getAirways and by the airspace, flight
     * information region and holding pattern lookups. Only the path and the decoded model differ
     * between them.
     */
    @GET("/1/airways/segments")
    fun getAirwaySegments(
        @Query("search") search: String,
        @Query("filter") filter: String,
        @Query("ll") latLngRange: String,
        @Query("offset") offset: Int?,
        @Query("size") size: Int?,
        @Query("orderby") orderby: String,
        @Query("level") level: String
    ): Deferred<List<AirwaySegment>>

    @GET("/1/airways")
    fun getAirways(
        @Query("search") search: String,
        @Query("filter") filter: String,
        @Query("ll") latLngRange: String,
        @Query("offset") offset: Int?,
        @Query("size") size: Int?,
        @Query("orderby") orderby: String,
        @Query("level") level: String
    ): Deferred<List<Airway>>

    /**
     * The NDB, VHF and waypoint list calls all decode into Fix. The by-id calls take an Int path
     * id and return their own, more detailed models.
     */
    @GET("/1/navaids/ndb/enroute")
    fun getNdbs(
            @Query("size") limit: Int?,
            @Query("filter") filter: String,
            @Query("orderby") orderBy: String,
            @Query("search") searchString: String,
            @Query("ll") latLngRange: String,
            @Query("level") level: String
    ): Deferred<List<Fix>>

    @GET("/1/navaids/ndb/enroute/{id}")
    fun getNdbById(@Path("id") id: Int): Deferred<NdbNavaid>

    @GET("/1/navaids/vhf")
    fun getVhfs(
            @Query("size") limit: Int?,
            @Query("filter") filter: String,
            @Query("orderby") orderBy: String,
            @Query("search") searchString: String,
            @Query("ll") latLngRange: String,
            @Query("level") level: String
    ): Deferred<List<Fix>>

    @GET("/1/navaids/vhf/{id}")
    fun getVhfById(@Path("id") id: Int): Deferred<NdbNavaid>

    @GET("/1/waypoints/enroute")
    fun getWaypoints(
            @Query("size") limit: Int?,
            @Query("filter") filter: String,
            @Query("orderby") orderBy: String,
            @Query("search") searchString: String,
            @Query("ll") latLngRange: String,
            @Query("level") level: String
    ): Deferred<List<Fix>>

    @GET("/1/waypoints/enroute/{id}")
    fun getWaypointById(@Path("id") id: Int): Deferred<Waypoint>

    @GET("/1/controlledairspaces")
    fun getControlledAirspaces(
        @Query("search") search: String,
        @Query("filter") filter: String,
        @Query("ll") latLngRange: String,
        @Query("offset") offset: Int?,
        @Query("size") size: Int?,
        @Query("orderby") orderby: String,
        @Query("level") level: String
    ): Deferred<List<ControlledAirspace>>

    @GET("/1/restrictiveairspaces")
    fun getRestrictiveAirspaces(
        @Query("search") search: String,
        @Query("filter") filter: String,
        @Query("ll") latLngRange: String,
        @Query("offset") offset: Int?,
        @Query("size") size: Int?,
        @Query("orderby") orderby: String,
        @Query("level") level: String
    ): Deferred<List<RestrictiveAirspace>>

    @GET("/1/flightinformationregions")
    fun getFlightInformationRegions(
        @Query("search") search: String,
        @Query("filter") filter: String,
        @Query("ll") latLngRange: String,
        @Query("offset") offset: Int?,
        @Query("size") size: Int?,
        @Query("orderby") orderby: String,
        @Query("level") level: String
    ): Deferred<List<FlightInformationRegion>>

    @GET("/1/holdingpatterns")
    fun getHoldingPatterns(
        @Query("search") search: String,
        @Query("filter") filter: String,
        @Query("ll") latLngRange: String,
        @Query("offset") offset: Int?,
        @Query("size") size: Int?,
        @Query("orderby") orderby: String,
        @Query("level") level: String
    ): Deferred<List<HoldingPattern>>

    companion object {
        // The address has no path after the host, so if it is used as the base URL, relative paths
        // with and without a leading slash resolve to the same place.
        val SERVICE_ENDPOINT = "https://fmsdata.api.example"
    }
}
