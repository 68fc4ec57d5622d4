/*
 * OkHttp interceptor that logs at debug level under the tag "OkHttp". For each request it logs the
 * URL, connection and headers, then the response's URL, elapsed time and headers.
 */
package com.jaltetix.charts.authentication.token

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class LoggingInterceptor : Interceptor {

    @Throws(IOException::class, CloneNotSupportedException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val t1 = System.nanoTime()
        // chain.connection() is null for an application interceptor and then prints as "null".
        Log.d(
            "OkHttp",
            String.format(
                "Sending request %s on %s%n%s",
                request.url, chain.connection(), request.headers
            )
        )
        val response: Response = chain.proceed(request)
        val t2 = System.nanoTime()
        // The nanosecond difference divided by 1e6 gives milliseconds, e.g. 2,500,000 ns prints as
        // 2.5ms.
        Log.d(
            "OkHttp",
            String.format(
                "Received response for %s in %.1fms%n%s",
                response.request.url, (t2 - t1) / 1e6, response.headers
            )
        )
        return response
    }
}
