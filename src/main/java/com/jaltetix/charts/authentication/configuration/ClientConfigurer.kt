package com.jaltetix.charts.authentication.configuration

import com.jaltetix.charts.authentication.exceptions.OpenIdConnectException
import com.jaltetix.charts.authentication.token.TokenService
import java.net.URI

/**
 * Fluent setup of [ClientConfiguration]. Each step applies at once; issuer fetches the discovery
 * document, so it blocks and must not run before the network is usable.
 */
class ClientConfigurer {

    /**
     * Replaces the client with a new one holding fresh state, nonce and PKCE verifier, and no
     * tokens.
     */
    fun client(id: String, redirectUri: String, secret: String) = apply {
        ClientConfiguration.client = OpenIdClient(id, redirectUri, secret, ClientHashFactory().generate())
    }

    fun issuer(issuer: String) = apply {
        ClientConfiguration.provider = TokenService.identityProviderConfiguration(URI(issuer))
            ?: throw OpenIdConnectException("No provider configuration found for issuer '$issuer'")
    }

    fun clockSkewSeconds(seconds: Int) = apply { ClientConfiguration.clockSkewSeconds = seconds }
}
