/*
 * Holds one OpenID client's id, redirect URI, optional secret and hashes, plus token slots filled
 * in later.
 */
package com.jaltetix.charts.authentication.configuration

import com.jaltetix.charts.authentication.configuration.model.ClientHashes
import com.jaltetix.charts.authentication.validation.JwtToken
import com.nimbusds.jwt.JWTClaimsSet

data class OpenIdClient(
    val id: String,
    val redirectUri: String,
    val secret: String? = null,
    val hashes: ClientHashes,
    var idToken: JWTClaimsSet? = null,
    var accessToken: JwtToken? = null,
)
