/*
 * Sets up one Retrofit client for the subscriptions service and exposes a blocking fetch of the
 * subscription list. Each response passes through the token interceptor and then onIntercept,
 * which buffers and rebuilds the body, while 401 responses go to the token authenticator. The
 * client, Retrofit instance and API proxy are built once, on first access of the object.
 */
package com.jaltetix.charts.network.repos

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.jaltetix.charts.models.charts.Subscription
import com.jaltetix.charts.network.interceptors.TokenAuthenticator
import com.jaltetix.charts.network.interceptors.TokenInterceptor
import com.jaltetix.charts.network.services.SubscriptionApi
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

object SubscriptionRepo {
    private val tokenAuthenticator = TokenAuthenticator()
    private val tokenInterceptor = TokenInterceptor()
    private val interceptor = HttpLoggingInterceptor()
    /**
     * Interceptors run in the order added, so the token interceptor acts before onIntercept.
     */
    private val client = OkHttpClient().newBuilder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(tokenInterceptor)
        .addInterceptor(::onIntercept)
        .authenticator(tokenAuthenticator)
        .build()

    /**
     * The base URL comes from a system property with a default. Scalars is registered before
     * Moshi, so plain String results skip JSON parsing.
     */
    private val retrofitSub = Retrofit.Builder()
        .baseUrl(System.getProperty("charts.subscriptions.url", "https://subscriptions.api.vendor.example"))
        .client(client)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(MoshiConverterFactory.create())
        .addCallAdapterFactory(CoroutineCallAdapterFactory())
        .build()


    private val subscriptionApi: SubscriptionApi = retrofitSub.create(SubscriptionApi::class.java)

    /**
     * Blocks the calling thread until the call finishes; exceptions from await reach the caller.
     */
    fun getSubscription(): List<Subscription>? = runBlocking {
        return@runBlocking subscriptionApi.getSubscription().await()
    }

    @Throws(IOException::class)
    internal fun onIntercept(chain: Interceptor.Chain): Response {
        try {
            val originalResponse = chain.proceed(chain.request())
            // string() consumes the body, so a new one with the same content type is rebuilt from
            // the text.
            val bodyString = originalResponse.body?.string()
            return originalResponse.newBuilder()
                .body(originalResponse.body?.contentType().let { bodyString?.toResponseBody(it)!! })
                    .build()
        } catch (e: Exception) {
            e.printStackTrace()
            // A null body fails the !! and, like any other exception, leads to the request being
            // sent again.
            return chain.proceed(chain.request())
        }
    }
}
