/*
 * Sets up a Retrofit client for the traffic service, parsing JSON with a Moshi instance that
 * carries RouteItemTypeAdapter, and exposes a blocking fetch of traffic entries. Requests pass the
 * token interceptor first and then the HTTP logging interceptor, and 401 responses go to the token
 * authenticator. onIntercept, reached through TrafficRepoInterceptor, buffers the response body,
 * logs the request header names and rebuilds the response.
 */
package com.jaltetix.charts.network.repos

import android.util.Log
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.jaltetix.charts.models.traffic.Traffic
import com.jaltetix.charts.network.adapters.RouteItemTypeAdapter
import com.jaltetix.charts.network.interceptors.TokenAuthenticator
import com.jaltetix.charts.network.interceptors.TokenInterceptor
import com.jaltetix.charts.network.services.TrafficApi
import com.squareup.moshi.Moshi
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit

object TrafficRepo {

    private val tokenAuthenticator = TokenAuthenticator()
    private val tokenInterceptor = TokenInterceptor()
    private val interceptor = HttpLoggingInterceptor()
    /**
     * Interceptors run in the order added: the token interceptor first, then the logging one.
     */
    private val client = OkHttpClient().newBuilder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(tokenInterceptor)
        .addInterceptor(interceptor)
        .authenticator(tokenAuthenticator)
        .build()


    val moshi = Moshi.Builder()
        .add(RouteItemTypeAdapter())
        .build()

    private val retrofitTraffic = Retrofit.Builder()
        .baseUrl(System.getProperty("charts.traffic.url", "https://traffic.api.vendor.example"))
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()



    private val trafficApi: TrafficApi = retrofitTraffic.create(TrafficApi::class.java)

    /**
     * Blocks the calling thread until the call finishes; any exception is logged and null is
     * returned instead.
     */
    fun getTraffic(size: Int, sort: String, age: Int, userSub: String): List<Traffic>? = runBlocking {
        try {
        return@runBlocking trafficApi.getTraffic(size, sort, age, userSub).await()
        } catch (e: Exception) {
            Log.d("Traffic", e.message + " " + e.stackTrace)
        }
        return@runBlocking null
    }

    @Throws(IOException::class)
    private fun onIntercept(chain: Interceptor.Chain): Response {
        try {
            // Despite its name, this holds the response. string() consumes its body, so the text
            // is wrapped into a new body with the same content type.
            val originalRequest = chain.proceed(chain.request())
            var bodyString: String? = null
            bodyString = originalRequest.body?.string()

            // Header values may carry the auth token, so only their names are logged
            Log.d("http-intercept", "here is our postbody: " + chain.request().headers.names().toString())

            return originalRequest.newBuilder()
                .body(originalRequest.body?.contentType().let { bodyString?.toResponseBody(it)!! })
                    .build()
        } catch (e: Exception) {
            // A null body fails the !! and, like any other exception, leads to the request being
            // sent again through the chain.
            e.printStackTrace()
            return chain.proceed(chain.request())
        }
    }

    /**
     * Wraps onIntercept as an Interceptor object so it can be added to an OkHttp client.
     */
    class TrafficRepoInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
          return TrafficRepo.onIntercept(chain)
        }
    }
}
