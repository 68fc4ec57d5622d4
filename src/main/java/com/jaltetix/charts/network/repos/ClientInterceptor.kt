/*
 * Hands each request on this client to FmsRepo.onIntercept and returns the response it produces.
 */
package com.jaltetix.charts.network.repos

import okhttp3.Interceptor
import okhttp3.Response

internal object ClientInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return FmsRepo.onIntercept(chain)
    }

}
