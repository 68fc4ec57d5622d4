package com.jaltetix.charts.authentication.configuration

import java.net.URI

/**
 * The parts of the provider's discovery document the client uses.
 */
data class IdProviderConfiguration(
    val issuer: String,
    val authorizationEndpoint: URI,
    val tokenEndpoint: URI,
    val jwksUri: URI,
)
