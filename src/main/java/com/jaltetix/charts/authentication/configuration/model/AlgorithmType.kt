/*
 * Maps a signing algorithm to its key family by name prefix, throwing when no family matches.
 */
package com.jaltetix.charts.authentication.configuration.model

import com.jaltetix.charts.authentication.exceptions.OpenIdConnectException

enum class AlgorithmType(
    val type: String,
) {
    RSA("RS"),
    ECDSA("ES"),
    HMAC("HS"),

    ;

    companion object {
        fun typeOf(algorithm: SigningAlgorithm): AlgorithmType {
            // The first entry whose prefix starts the name wins, so ES256 matches "ES" and gives
            // ECDSA.
            return values().firstOrNull { algorithm.name.startsWith(it.type) }
                ?: throw OpenIdConnectException("No supported algorithm type found for signing algorithm '$algorithm'")
        }
    }
}
