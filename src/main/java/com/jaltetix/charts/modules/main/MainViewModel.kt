/*
 * Builds one OkHttp client and two Retrofit services that share it, and turns a map tap into an
 * EventBus event. Each request passes through the token interceptor and then onIntercept, which
 * buffers the response body. The token authenticator handles authentication challenges.
 * makeQuickSearch picks a search radius from mapZoomLevel, queries FmsRepo, and posts an event for
 * the first hit in the highest-ranked category that has any results.
 */
package com.jaltetix.charts.modules.main

import android.util.Log
import android.webkit.WebView

import androidx.lifecycle.ViewModel

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.jaltetix.charts.events.FixInteractionEvent
import com.jaltetix.charts.events.FmsAirportInteractionEvent
import com.jaltetix.charts.events.map.AirwaySegmentInteractionEvent
import com.jaltetix.charts.events.map.HoldingPatternInteractionEvent
import com.jaltetix.charts.events.map.NdbNavaidInteractionEvent
import com.jaltetix.charts.network.interceptors.TokenAuthenticator
import com.jaltetix.charts.network.interceptors.TokenInterceptor
import com.jaltetix.charts.network.repos.FmsRepo
import com.jaltetix.charts.network.responses.QuickGeoSearchResponse
import com.jaltetix.charts.network.services.ChartsApi
import com.jaltetix.charts.network.services.FmsDataApi
import com.jaltetix.charts.singletons.MapLevel

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.AnkoLogger

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class MainViewModel : ViewModel(), AnkoLogger {

    private val TAG = MainViewModel::class.java.simpleName

    val tokenAuthenticator = TokenAuthenticator()
    val tokenInterceptor = TokenInterceptor()
    val interceptor = HttpLoggingInterceptor()
    /**
     * Both Retrofit instances use this client. Interceptors run in the order they were added:
     * tokenInterceptor first, then onIntercept.
     */
    val client: OkHttpClient

    val retrofitFms: Retrofit
    val fmsDataApi: FmsDataApi
    val retrofitCharts: Retrofit
    val chartsApi: ChartsApi

    var level: String = "B"
    /**
     * getQuickSearchRange reads this value, so the default of 9 gives a range of 1.0.
     */
    var mapZoomLevel: Int = 9
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var myWebView : WebView

    init {
        // Reads get 30 seconds, three times the connect and write limits.
        client = OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(tokenInterceptor)
                .addInterceptor (Interceptor{
                    // Passes the chain to onIntercept, so every response body is read fully and
                    // rebuilt before Retrofit sees it.
                    chain -> onIntercept(chain)
                })
                .authenticator(tokenAuthenticator)
                .build()

        retrofitFms = Retrofit.Builder()
                .baseUrl("https://fmsdata.api.example")
                .client(client)
                .addConverterFactory(MoshiConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()

        fmsDataApi = retrofitFms.create(FmsDataApi::class.java)

        // Retrofit tries converters in registration order. String and primitive types are handled
        // by Scalars, and every other type falls through to Moshi.
        retrofitCharts = Retrofit.Builder()
                .baseUrl("https://charts.api.example")
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()

        chartsApi = retrofitCharts.create(ChartsApi::class.java)
    }

    fun makeQuickSearch(latitude: Double, longitude: Double, level: MapLevel) {

        // Any level other than LOW, including any added later, maps to the "H" layer.
        val layer: String = if (level == MapLevel.LOW) "L" else "H"
        val quickSearchResponse: QuickGeoSearchResponse? = FmsRepo.quickGeoSearch(latitude, longitude, getQuickSearchRange(), layer)

        Log.d(TAG, "Quicksearch: $quickSearchResponse")

        // Only the first match of the highest-priority category is posted
        quickSearchResponse!!.let {
            // Categories are checked in this order: airports, waypoints, NDB, VHF, airway
            // segments, holding patterns. If all lists are empty, nothing is posted.
            if (it.airports.isNotEmpty()) {
                EventBus.getDefault().post(FmsAirportInteractionEvent(it.airports[0], true))
                Log.d(TAG, "We get current airports:" +it.airports[0].presentationText)
            } else if (it.waypoints.isNotEmpty()) {
                EventBus.getDefault().post(FixInteractionEvent(it.waypoints[0], true))
                Log.d(TAG, "We get current waypoint:" +it.waypoints[0].presentationText)
            }else if (it.ndbNavaids.isNotEmpty()){
                EventBus.getDefault().post(NdbNavaidInteractionEvent(it.ndbNavaids[0], true))
                Log.d(TAG, "We get current ndb:" +it.ndbNavaids[0].presentationText)
            }else if (it.vhfNavaids.isNotEmpty()){
                // VHF navaids reuse FixInteractionEvent, so subscribers get the same event type as
                // for waypoints.
                EventBus.getDefault().post(FixInteractionEvent(it.vhfNavaids[0], true))
                Log.d(TAG, "We get current vhf:" +it.vhfNavaids[0].presentationText)
            }else if (it.airwaySegments.isNotEmpty()){
                EventBus.getDefault().post(AirwaySegmentInteractionEvent(it.airwaySegments[0], true))
                Log.d(TAG, "We get current segment:" +it.airwaySegments[0].presentationText)
            }else if (it.holdingPatterns.isNotEmpty()){
                EventBus.getDefault().post(HoldingPatternInteractionEvent(it.holdingPatterns[0], true))
                Log.d(TAG, "We get current holdingpattern:" +it.holdingPatterns[0].presentationText)
            }
        }
    }

    private fun getQuickSearchRange(): Double {
        // Zoom levels 8 to 11 give 1.0, so mapZoomLevel 10 searches with 1.0. Any other level,
        // such as 7 or 12, gives 5.0.
        return when (mapZoomLevel) {
            8 -> 1.0
            9 -> 1.0
            10 -> 1.0
            11 -> 1.0
            else -> 5.0
        }
    }

    internal fun onIntercept(chain: Interceptor.Chain): Response {
        try {
            // string() consumes the body stream, so a new body is built from the saved text. This
            // keeps the body readable downstream.
            val response = chain.proceed(chain.request())
            val originalBodyString = response.body?.string()
            return response.newBuilder()
                .body(
                    ResponseBody.create(
                    response.body?.contentType(), originalBodyString!!
                    )
                )
                .build()
        } catch (e: Exception) {
            e.printStackTrace()
            // On any exception, the request is sent again through a fresh proceed call. That
            // response is returned without buffering.
            return chain.proceed(chain.request())
        }
    }


}
