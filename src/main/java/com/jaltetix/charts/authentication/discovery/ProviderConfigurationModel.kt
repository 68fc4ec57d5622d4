package com.jaltetix.charts.authentication.discovery

import com.jaltetix.charts.authentication.configuration.IdProviderConfiguration
import com.squareup.moshi.Json
import java.net.URI

/**
 * The OpenID discovery document (`/.well-known/openid-configuration`) as Moshi reads it; keys the
 * client doesn't use are skipped.
 */
class ProviderConfigurationModel(
    @field:Json(name = "issuer") val issuer: String? = null,
    @field:Json(name = "authorization_endpoint") val authorizationEndpoint: URI? = null,
    @field:Json(name = "token_endpoint") val tokenEndpoint: URI? = null,
    @field:Json(name = "jwks_uri") val jwksUri: URI? = null,
) {
    /**
     * Throws when the document lacks one of the keys.
     */
    fun idProviderConfig() = IdProviderConfiguration(issuer!!, authorizationEndpoint!!, tokenEndpoint!!, jwksUri!!)
}
