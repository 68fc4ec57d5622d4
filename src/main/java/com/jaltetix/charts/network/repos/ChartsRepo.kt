/*
 * Wraps a Retrofit-built ChartsApi in a singleton whose public methods block the calling thread
 * with runBlocking until their network calls finish, then return the decoded result or nothing.
 * Every request goes through one shared OkHttpClient. TokenInterceptor sees the request first,
 * then onIntercept reads the whole body into memory and rebuilds the response. OkHttp consults
 * TokenAuthenticator when a server answers with an authentication challenge. Most methods let
 * exceptions from await reach the caller, while getAirport turns them into null and the two delete
 * methods log and rethrow. Chart lookup takes two steps: fetch a signed URL, then fetch the chart
 * JSON from it.
 */
package com.jaltetix.charts.network.repos

import android.util.Log

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.jaltetix.charts.helpers.ChartsHelper
import com.jaltetix.charts.models.chart.Favorite
import com.jaltetix.charts.models.charts.Chart
import com.jaltetix.charts.models.charts.ChartAirport
import com.jaltetix.charts.models.charts.Cycle
import com.jaltetix.charts.models.charts.Setting
import com.jaltetix.charts.models.flights.Flight
import com.jaltetix.charts.models.flights.PinboardResponse
import com.jaltetix.charts.models.simbrief.SimbriefFlightplan
import com.jaltetix.charts.network.interceptors.TokenAuthenticator
import com.jaltetix.charts.network.interceptors.TokenInterceptor
import com.jaltetix.charts.network.services.ChartsApi
import com.jaltetix.charts.singletons.ChartMode

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ChartsRepo {

    private val tokenAuthenticator = TokenAuthenticator()
    private val tokenInterceptor = TokenInterceptor()
    private val interceptor = HttpLoggingInterceptor()

    /**
     * Application interceptors run in the order they are added, so TokenInterceptor handles the
     * request before onIntercept does. Timeouts are 20 s to connect, 10 s per write and 30 s per
     * read.
     */
    private val client = OkHttpClient().newBuilder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(tokenInterceptor)
            .addInterceptor { chain ->
                onIntercept(chain)
            }
            .authenticator(tokenAuthenticator)
            .build()


    /**
     * Converters are tried in the order added, so String types are handled by the scalars
     * converter before Moshi parses anything as JSON. The base URL comes from the charts.api.url
     * system property, with a built-in fallback when the property is unset.
     */
    private val retrofitCharts = Retrofit.Builder()
            .baseUrl(System.getProperty("charts.api.url", "https://api.example"))
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()


    /**
     * Public, so callers can reach endpoints that have no wrapper here; built once, when the
     * object is first accessed.
     */
    val chartsApi = retrofitCharts.create(ChartsApi::class.java)


    /**
     * Issues the same getSignedPngUrl request as getSignedPngUrl further down. runBlocking returns
     * whatever await yields, and any failure is thrown to the caller.
     */
    fun getSignedUrlFor(icao: String, filename: String): String? {
        return runBlocking {
            val url = chartsApi.getSignedPngUrl(icao, filename).await()
            url
        }
    }

    fun getFlights(): List<Flight>? {
        return runBlocking {
            val flights = chartsApi.getFlights().await()
            flights
        }
    }

    fun getAirports(): List<ChartAirport>? {
        return runBlocking {
            val airports = chartsApi.getAirports().await()
            airports
        }
    }

    fun getFlight(id: String): Flight? {
        return runBlocking {
            val flight = chartsApi.getFlight(id).await()
            flight
        }
    }

    fun postFlight(flight: Flight): Flight? {
        return runBlocking {
            val flight = chartsApi.postFlight(flight).await()
            flight
        }
    }

    fun getLatestSimbriefFlightPlan(username: String): SimbriefFlightplan? {
        return runBlocking {
            val flightPlan = chartsApi.getLatestSimbriefFlightPlan(username).await()
            flightPlan
        }
    }

    /**
     * Makes two sequential blocking calls: the first returns a signed URL for the airport's chart
     * JSON, the second downloads that JSON and returns its charts list. If the signed URL is null,
     * the method returns null without making the second call.
     */
    fun getChartsForAirportIcao(icao: String): List<Chart>? {
        val signedChartUrl = runBlocking { chartsApi.getSignedChartJsonUrl(icao).await() }

        if (signedChartUrl != null) {
            Log.d("mainviewmodel", "signed url received")
            val charts = runBlocking { chartsApi.getChartJson(signedChartUrl).await().charts }
            return charts
        } else {
            return null
        }
    }

    /**
     * Returns an empty list, never null, when the airport lookup yields null or no charts come
     * back. getAirport runs first, so a missing airport skips both chart requests. The last filter
     * argument is true only when the airport's chartMode is above 1: 2 gives true, 1 gives false.
     * Exceptions from getChartsForAirportIcao still propagate.
     */
    fun getChartsForAirportIcaoCao(
        icao: String,
        chartMode: ChartMode
    ): List<Chart> {
        val airport = getAirport(icao)
        if (airport != null) {
            val charts = getChartsForAirportIcao(icao)
            if (charts != null) {
                return ChartsHelper.filterChartsOnMode(charts, chartMode, airport.chartMode > 1)
            }
        }

        return emptyList()
    }

    /**
     * Unlike most methods here, a failed request is logged and turned into null. That null lets
     * getChartsForAirportIcaoCao fall back to an empty list.
     */
    fun getAirport(icao: String): ChartAirport? {
        return runBlocking {
            try {
                val airport = chartsApi.getAirportByIcao(icao).await()
                airport
            } catch (e: Exception) {
                Log.d("get airport ", "We stopped exception: ${e.message}")
                null
            }
        }
    }

    fun getPinboardForFlight(flightId: String): PinboardResponse? {
        return runBlocking {
            val pinboard = chartsApi.getPinboardForFlight(flightId).await()
            pinboard
        }
    }

    /**
     * The save call is awaited only for completion; its result is discarded and failures
     * propagate.
     */
    fun savePinboardForFlight(flightId: String, pinboard: PinboardResponse) {
        runBlocking {
            chartsApi.savePinboardForFlight(flightId, pinboard).await()
        }
    }

    fun getFavorites(): List<Favorite>? {
        return runBlocking {
            val favorites = chartsApi.getFavorites().await()
            favorites
        }
    }

    /**
     * The exception is logged and then rethrown, so the caller still sees the failure.
     */
    fun deleteFavorite(icao: String) {
        runBlocking {
            try {
                chartsApi.deleteFavorite(icao).await()
            } catch (e: Exception) {
                Log.d("Favorites", "We stopped exception: ${e.message}")
                throw e
            }
        }
    }

    fun setFavorite(favorite: Favorite) {
        runBlocking {
            chartsApi.addFavorite(favorite).await()
        }
    }

    /**
     * As in deleteFavorite, the failure is logged, here under the Favorites tag, and rethrown.
     */
    fun deleteFlight(flightId: String) {
        runBlocking {
            try {
                chartsApi.deleteFlight(flightId).await()
            } catch (e: Exception) {
                Log.d("Favorites", "We stopped exception: ${e.message}")
                throw e
            }
        }
    }

    /**
     * flight.id must be non-null, since the !! throws NullPointerException before any request is
     * sent.
     */
    fun updateFlight(flight: Flight) {
        runBlocking {
            chartsApi.updateFlight(flight.id!!, flight).await()
        }
    }

    fun getSignedPngUrl(icao: String, chartFilename: String): String? {
        return runBlocking {
            val url = chartsApi.getSignedPngUrl(icao, chartFilename).await()
            url
        }
    }

    fun getSettings(): List<Setting>? {
        return runBlocking {
            val settings = chartsApi.getSettings().await()
            settings
        }
    }

    fun putSettings(body: List<Setting>) {
        runBlocking {
            chartsApi.putSettings(body).await()
        }
    }

    fun getCycle(): Cycle? {
        return runBlocking {
            chartsApi.getCycle().await()
        }
    }

    // Buffers the response body into a new body; on any failure the error is passed on.
    private fun onIntercept(chain: Interceptor.Chain): Response {
        try {
            val request: Request = chain.request()
            val response: Response = chain.proceed(request)

            // string() reads the entire body into memory and consumes the original stream, so a
            // new body must be built from the string before the response is returned.
            val bodyAsString = response.body?.string()

            // The rebuilt body keeps the original content type. A null body leaves bodyAsString
            // null, so the !! throws, and the catch block rethrows that exception.
            val newResponse = response.newBuilder()
                .body(ResponseBody.create(response.body?.contentType(), bodyAsString!!))
                .build()

            return newResponse
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure at any step here, including in proceed, is passed on to the caller.
            throw e
        }
    }
}
