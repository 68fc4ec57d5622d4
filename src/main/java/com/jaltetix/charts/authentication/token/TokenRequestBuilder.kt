/*
 * Collects token-endpoint form parameters through chained setters, then build posts them as a form
 * to the provider's token endpoint. The client id, redirect URI, secret and verifier are read from
 * ClientConfiguration when each call runs.
 */
package com.jaltetix.charts.authentication.token

import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.configuration.model.GrantType
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.RequestBody
import java.util.LinkedHashMap

class TokenRequestBuilder {
    /**
     * Insertion-ordered, so fields follow the order of the setter calls; calling a setter again
     * replaces its value in place.
     */
    private val tokenRequestParams: MutableMap<String, String> = LinkedHashMap()

    fun grant(grantType: GrantType) = apply { this.tokenRequestParams["grant_type"] = grantType.grant }
    fun code(code: String) = apply { this.tokenRequestParams["code"] = code }
    fun refreshToken(refreshToken: String) = apply { this.tokenRequestParams["refresh_token"] = refreshToken }
    /**
     * Throws NullPointerException right here if the client or its secret is null; verifier does
     * the same when hashes or the verifier is null.
     */
    fun secret() = apply { this.tokenRequestParams["client_secret"] = ClientConfiguration.client?.secret!! }
    fun verifier() = apply { this.tokenRequestParams["code_verifier"] = ClientConfiguration.client?.hashes?.verifier!! }

    fun build() : Request {
        val formBody: RequestBody = FormBody.Builder()
            .add("client_id", ClientConfiguration.client?.id!!)
            .add("redirect_uri", ClientConfiguration.client?.redirectUri!!).apply {
                // Custom params follow client_id and redirect_uri; a duplicate key such as
                // client_id would be added a second time.
                this@TokenRequestBuilder.tokenRequestParams.forEach { (key, value) -> add(key, value) }
            }
            .build()

        return Request.Builder()
            .url(ClientConfiguration.provider.tokenEndpoint.toURL())
            .post(formBody)
            .build()
    }
}
