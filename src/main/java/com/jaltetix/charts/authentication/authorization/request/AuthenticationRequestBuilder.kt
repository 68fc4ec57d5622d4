/*
 * Builds the OpenID authorization URL. Each setter records one query parameter, and build() writes
 * client_id and redirect_uri from ClientConfiguration first, then the recorded parameters in their
 * order. ClientConfiguration must already hold a provider and a client before build() runs.
 */
package com.jaltetix.charts.authentication.authorization.request

import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import se.melsarex.ngcharts.ngcharts.authentication.configuration.model.ResponseType
import java.util.LinkedHashMap

/**
 * Builds the authorization request the browser opens, on the provider's authorization endpoint.
 */
class AuthenticationRequestBuilder {
    /**
     * Kept in call order, after client_id and redirect_uri.
     */
    private val requestParams: MutableMap<String, String> = LinkedHashMap()

    /**
     * Hybrid flow: code and id token come back together in the redirect URI's fragment.
     */
    fun hybrid() = apply {
        // The two values are joined with a space, giving response_type "code id_token".
        requestParams["response_type"] = "${ResponseType.Code.parameter} ${ResponseType.IdToken.parameter}"
        requestParams["response_mode"] = "fragment"
    }
    /**
     * Scopes are joined with spaces, so {openid, profile} gives "openid profile". Setting a key
     * again replaces its value but keeps its first position.
     */
    fun scope(scopes: MutableSet<String>) = apply { requestParams["scope"] = scopes.joinToString(" ") }
    fun nonce(nonce: String) = apply { requestParams["nonce"] = nonce }
    fun state(state: String) = apply { requestParams["state"] = state }
    fun challenge(challenge: String) = apply { requestParams["code_challenge"] = challenge }
    fun challenge_method(method: String) = apply { requestParams["code_challenge_method"] = method }

    fun build(): AuthenticationRequest {
        // toHttpUrl throws IllegalArgumentException unless the endpoint is an http or https URL.
        // addQueryParameter percent-encodes each value.
        val url = ClientConfiguration.provider.authorizationEndpoint.toString().toHttpUrl().newBuilder()
            .addQueryParameter("client_id", ClientConfiguration.client?.id!!)
            .addQueryParameter("redirect_uri", ClientConfiguration.client?.redirectUri!!)
            .apply { requestParams.forEach { (key, value) -> addQueryParameter(key, value) } }
            .build()
        return AuthenticationRequest(url)
    }
}

class AuthenticationRequest(private val url: HttpUrl) {
    fun url(): HttpUrl = url
}
