/*
 * Fetches an OpenID provider's discovery document and token responses over HTTP and turns their
 * JSON into objects. Both functions share one client and block the calling thread with runBlocking
 * until await returns. Each call builds its own Moshi instance.
 */
package com.jaltetix.charts.authentication.token

import com.jaltetix.charts.authentication.configuration.IdProviderConfiguration
import com.jaltetix.charts.authentication.discovery.ProviderConfigurationModel
import com.jaltetix.charts.extensions.await
import com.jaltetix.charts.network.adapters.UriAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.net.URI
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request

class TokenService {
    companion object {
        private const val WELLKNOWN_PATH = "/.well-known/openid-configuration"
        /**
         * Both functions use this client, so its interceptor applies to discovery and token
         * requests alike.
         */
        val client =
            OkHttpClient.Builder()
                .addInterceptor(LoggingInterceptor())
                .build()

        fun identityProviderConfiguration(issuer: URI): IdProviderConfiguration? {
            val request =
                Request.Builder()
                    .url("$issuer$WELLKNOWN_PATH")
                    .build()

            return runBlocking {
                val response = client.newCall(request).await()
                val jsonText =
                    response.body?.string()
                // If the JSON parses to null, null is returned; otherwise idProviderConfig
                // converts the parsed model.
                return@runBlocking Moshi.Builder()
                    .add(UriAdapter())
                    .build()
                    .adapter(ProviderConfigurationModel::class.java).fromJson(jsonText)?.idProviderConfig()
            }
        }

        fun getNewToken(tokenRequest: Request): TokenResponse? =
            runBlocking {
                val response = client.newCall(tokenRequest).await()

                // The non-null assertion throws when the response has no body.
                val jsonString = response.body!!.string()
                return@runBlocking Moshi.Builder().add(KotlinJsonAdapterFactory())
                    .build().adapter(TokenResponse::class.java)
                    .fromJson(jsonString)
            }
    }
}
