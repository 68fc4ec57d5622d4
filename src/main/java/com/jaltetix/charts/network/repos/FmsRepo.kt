/*
 * Turns the navigation-data HTTP service into plain blocking calls. Each public method runs its
 * Retrofit call inside runBlocking, waits on the Deferred it gets back and returns the parsed
 * body. Every request goes through one shared OkHttp client. Its interceptors run in the order
 * they were added and end at ClientInterceptor, which calls back into onIntercept here. Every
 * lookup except validateRoute logs its failure and returns null instead of throwing.
 */
package com.jaltetix.charts.network.repos

import android.util.Log
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.AirportCommunication
import com.jaltetix.charts.models.navdata.Runway
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.route.RouteResponse
import com.jaltetix.charts.network.adapters.RouteItemTypeAdapter
import com.jaltetix.charts.network.interceptors.TokenAuthenticator
import com.jaltetix.charts.network.interceptors.TokenInterceptor
import com.jaltetix.charts.network.responses.QuickGeoSearchResponse
import com.jaltetix.charts.network.responses.SuperSearchResponse
import com.jaltetix.charts.network.services.FmsDataApi
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object FmsRepo {
    /**
     * OkHttp asks this authenticator for a retried request whenever a response comes back 401.
     */
    private val tokenAuthenticator = TokenAuthenticator()
    private val tokenInterceptor =  TokenInterceptor()
    private val interceptor =  HttpLoggingInterceptor()
    /**
     * Timeouts are 10 s to connect, 10 s per write and 30 s per read. Application interceptors run
     * in the order added, so the token interceptor sees each request first, and ClientInterceptor
     * sits last, right before the network.
     */
    private val client : OkHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(tokenInterceptor)
            .addInterceptor(interceptor)
            .addInterceptor(ClientInterceptor)
            .authenticator(tokenAuthenticator)
            .build()
    /**
     * Public and built with RouteItemTypeAdapter, so any code that parses with this instance
     * decodes route items the same way the service responses are decoded.
     */
    val moshi = Moshi.Builder()
            .add(RouteItemTypeAdapter())
            .build()
    /**
     * The base URL comes from the charts.fmsdata.url system property when it is set, and from the
     * default otherwise. Scalars is registered before Moshi because Retrofit uses the first
     * converter that accepts a type. String results, such as autoRoute's, therefore arrive as raw
     * text. The coroutine adapter makes each service method return a Deferred, which the methods
     * below await.
     */
    private val retrofitFms = Retrofit.Builder()
            .baseUrl(System.getProperty("charts.fmsdata.url", "https://fmsdata.api.jaltetix.com"))
            .client(client)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    private val fmsDataApi: FmsDataApi = retrofitFms.create(FmsDataApi::class.java)

    /**
     * Quick get geo search
     */
    fun quickGeoSearch(latitude: Double, longitude: Double, range: Double, level: String): QuickGeoSearchResponse? {
        // runBlocking parks the calling thread until the call finishes or a timeout fires, so
        // callers belong on a background thread. Any exception from await, including an HTTP error
        // status, is logged and turned into null.
        return runBlocking {
            try {
                fmsDataApi.quickGeoSearch(latitude, longitude, range, level).await()
            } catch (e: Exception) {
                Log.d("Quick geo search", e.message + " " + e.stackTrace)
                null
            }
        }
    }

    /**
     * Geo search with airport data
     */
    fun geoSearch(latitude: Double, longitude: Double, range: Double, level: String): SuperSearchResponse? {
        // Follows the same blocking, null-on-failure pattern as quickGeoSearch, but decodes the
        // richer SuperSearchResponse.
        return runBlocking {
            try {
                fmsDataApi.geoSearch(latitude, longitude, range, level).await()
            } catch (e: Exception) {
                Log.d("Quick geo search", e.message + " " + e.stackTrace)
                null
            }
        }
    }

    /**
     * Searches the navigation data for the given text, returning at most [size] results
     */
    fun superSearch(search: String, size: Int): SuperSearchResponse? {
        return runBlocking {
            try {
                // size is passed through unchanged as the cap on the number of results.
                fmsDataApi.superSearch(search, size).await()
            } catch (e: Exception) {
                Log.d("Quick geo search", e.message + " " + e.stackTrace)
                null
            }
        }
    }

    /**
     *Gets all the sids for an airport
     */
    fun getSidsForAirport(icao: String): List<TerminalProcedure>? {
        return runBlocking {
            try {
                // The icao code is sent exactly as given. A failure of any kind yields null rather
                // than an empty list.
                fmsDataApi.getSidsByAirportId(icao).await()
            } catch (e: Exception) {
                Log.d("Sids for airport", e.message + " " + e.stackTrace)
                null
            }
        }
    }

    /**
     *Gets all the stars for an airport
     */
    fun getStarsForAirport(icao: String): List<TerminalProcedure>? {
        return runBlocking {
            try {
                fmsDataApi.getStarsByAirportId(icao).await()
            } catch (e: Exception) {
                Log.d("Stars for airport", e.message + " " + e.stackTrace)
                null
            }
        }
    }

    /**
     *Gets all the approaches for an airport
     */
    fun getApproachesForAirport(icao: String): List<TerminalProcedure>? {
        return runBlocking {
            try {
                fmsDataApi.getApproachesByAirportId(icao).await()
            } catch (e: Exception) {
                Log.d("Approaches for airport", e.message + " " + e.stackTrace)
                null
            }
        }
    }

    /**
     *Gets all the ATC communications for an airport
     */
    fun getCommunicationsForAirport(icao: String): List<AirportCommunication>? {
        return runBlocking {
            try {
                fmsDataApi.getCommunicationsForAirport(icao).await()
            } catch (e: Exception) {
                Log.d("Communications for airport", e.message + " " + e.stackTrace)
                null
            }
        }
    }

    /**
     *Gets all the runways for an airport
     */
    fun getRunwaysForAirport(icao: String): List<Runway>? {
        return runBlocking {
            try {
                fmsDataApi.getRunwaysForAirport(icao).await()
            } catch (e: Exception) {
                Log.d("Runways for airport", e.message + " " + e.stackTrace)
                null
            }
        }
    }

    /**
     * Checks the validity of a flight plan
     */
    fun validateRoute(routeString: String): RouteResponse? {
        return runBlocking {
            // This call has no try/catch, so network and HTTP errors reach the caller as
            // exceptions. Every slash becomes a dash before sending, so "A/B/C" is sent as
            // "A-B-C".
            fmsDataApi.validateRoute(routeString.replace("/", "-")).await()
        }
    }

    /**
     * Fetches the airport data for the passed airport id
     */
    fun getAirport(icao: String): Airport? {
        return runBlocking {
            try {
                // Failures here are logged under the updateCycle tag and come back as null.
                fmsDataApi.getAirportByIcao(icao).await()
            } catch (e: Exception) {
                Log.d("updateCycle", "We stopped exception: ${e.message}")
                null
            }
        }
    }

    /**
     * Suggests a route based on origin, destination and flight level
     */
    fun autoRoute(originIcao: String, destinationIcao: String, level: String): String? {
        return runBlocking {
            try {
                // The suggested route arrives as a bare string through the scalars converter, not
                // as JSON.
                fmsDataApi.routeCalculation(originIcao, destinationIcao, level).await()
            } catch (e: Exception) {
                Log.d("updateCycle", "We stopped exception: ${e.message}")
                null
            }
        }
    }

    /**
     * Runs as the last application interceptor. A response body can be read only once, so this
     * method reads it fully into a string and builds a fresh body from that string, which lets
     * Retrofit's converter read it afterwards.
     */
    internal fun onIntercept(chain: Interceptor.Chain) : Response {

        try {
            val response = chain.proceed(chain.request())

            // string() buffers the whole body in memory and closes the original stream.
            val rawJson = response.body?.string()
            // The auth header is left out so the token does not end up in the log
            Log.d("http-intercept","here is our postbody: ${chain.request().headers.newBuilder().removeAll("Authorization").build()}")
            // The new body keeps the original content type, so converters see the same media type.
            return response.newBuilder()
                .body(ResponseBody.create(response.body?.contentType(), rawJson!!))
                .build()
        } catch (e: Exception) {
            // If proceed, the body read or the rebuild throws, the trace is printed and execution
            // falls through to the lines below.
            e.printStackTrace()
        }
        Log.d("From fms-repo", "Is this a timeout-error? Pretty please")
        // Sends the same request down the chain once more and returns that response without
        // reading its body.
        return chain.proceed(chain.request())
    }
}
