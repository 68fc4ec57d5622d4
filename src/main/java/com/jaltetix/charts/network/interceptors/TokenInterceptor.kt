/*
 * Adds a Bearer Authorization header to every outgoing request, taking the access token from the
 * shared client configuration at send time, so tokens refreshed by TokenAuthenticator apply
 * immediately.
 */
package com.jaltetix.charts.network.interceptors

import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {
    internal var accessToken: String? = ClientConfiguration.client?.accessToken?.rawToken

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()

        val authenticatedRequest = request
                .newBuilder()
                .header("Authorization", "Bearer " + (ClientConfiguration.client?.accessToken?.rawToken ?: ""))
                .build()

        return chain.proceed(authenticatedRequest)
    }


}
