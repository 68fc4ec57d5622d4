/*
 * Declares the Retrofit calls the charts client makes for airports, the current cycle, flights,
 * pinboards, favorites and settings, plus the two-step chart download. Each method returns a
 * Deferred that the caller awaits inside a coroutine. Retrofit can only build these methods if a
 * call adapter for Deferred is registered. Chart JSON is fetched in order: getSignedChartJsonUrl
 * first returns a signed URL, and getChartJson then requests that URL.
 */
package com.jaltetix.charts.network.services

import com.jaltetix.charts.models.chart.Favorite
import com.jaltetix.charts.models.charts.ChartAirport
import com.jaltetix.charts.models.charts.ChartPackage
import com.jaltetix.charts.models.charts.Cycle
import com.jaltetix.charts.models.charts.Setting
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.models.flights.PinboardResponse
import com.jaltetix.charts.models.simbrief.SimbriefFlightplan
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ChartsApi {

    /**
     * The noredirect flag is part of the fixed path, so it is sent on every call and callers
     * cannot change it.
     */
    @GET("/1/airports?noredirect=true")
    fun getAirports(): Deferred<List<ChartAirport>>

    @GET("/1/airports/{icao}")
    fun getAirportByIcao(@Path("icao") icao: String): Deferred<ChartAirport>

    @GET("/2/airports/{icao_airport_identifier}/signedurls/charts_v2.json")
    fun getSignedChartJsonUrl(@Path("icao_airport_identifier") icao: String): Deferred<String>

    @GET
    fun getChartJson(@Url signedUrl: String): Deferred<ChartPackage>

    /**
     * Same signing step as the chart JSON, but for a file named by the caller; Retrofit
     * percent-encodes the filename into its own path segment.
     */
    @GET("/2/airports/{icao_airport_identifier}/signedurls/{filename}")
    fun getSignedPngUrl(@Path("icao_airport_identifier") icao: String, @Path("filename") filename: String): Deferred<String>

    /**
     * This path has no leading slash, so Retrofit resolves it against the base URL's path, while
     * paths starting with "/" resolve from the host root.
     */
    @GET("1/simbrief/flightplans/latest")
    fun getLatestSimbriefFlightPlan(@Query("username") username: String): Deferred<SimbriefFlightplan>

    @GET("/1/cycles/current")
    fun getCycle(): Deferred<Cycle>

    @GET("/2/flights")
    fun getFlights(): Deferred<List<Flight>>

    @GET("2/flights/{id}")
    fun getFlight(@Path("id") id: String): Deferred<Flight>

    @POST("2/flights")
    fun postFlight(@Body flight: Flight): Deferred<Flight>

    /**
     * Response<Void> means no body is read, so callers learn the outcome from the status code on
     * the Response.
     */
    @PUT("2/flights/{flight_id}")
    fun updateFlight(@Path("flight_id") flightId: String, @Body flight: Flight): Deferred<Response<Void>>

    @DELETE("2/flights/{flight_id}")
    fun deleteFlight(@Path("flight_id") flightId: String): Deferred<Response<Void>>

    @GET("2/pinboards/flights/{flight_id}")
    fun getPinboardForFlight(@Path("flight_id") flightId: String): Deferred<PinboardResponse>

    /**
     * Posts the same model type that getPinboardForFlight returns, so a fetched pinboard can be
     * edited and sent back unchanged in shape.
     */
    @POST("2/pinboards/flights/{flight_id}")
    fun savePinboardForFlight(@Path("flight_id") flightId: String, @Body pinboard: PinboardResponse): Deferred<Response<Void>>

    @GET("1/favorites")
    fun getFavorites(): Deferred<List<Favorite>>

    @POST("1/favorites")
    fun addFavorite(@Body favorite: Favorite): Deferred<Response<Void>>

    @DELETE("1/favorites/{icao_airport_identifier}")
    fun deleteFavorite(@Path("icao_airport_identifier") icao: String): Deferred<Response<Void>>

    @GET("1/settings")
    fun getSettings(): Deferred<List<Setting>>

    /**
     * Sends the whole settings list in a single PUT, in the same list shape that getSettings
     * returns.
     */
    @PUT("1/settings")
    fun putSettings(@Body body: List<Setting>): Deferred<Response<Void>>

}
