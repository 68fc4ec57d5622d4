package com.jaltetix.charts.authentication.validation

import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.exceptions.OpenIdConnectException
import com.nimbusds.jose.crypto.RSASSAVerifier
import com.nimbusds.jose.jwk.JWKSet
import com.nimbusds.jose.jwk.RSAKey
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT

/*
 * The id token checks JwtToken chains. Each returns the claims it was given and throws
 * OpenIdConnectException when its check fails.
 */

/**
 * Verifies the token's RSA signature with the provider's key set, fetched from its jwks_uri, taking
 * the key named by the token's key id.
 */
fun verifySignature(jwt: SignedJWT): JWTClaimsSet {
    val keyId = jwt.header.keyID
    val key = JWKSet.load(ClientConfiguration.provider.jwksUri.toURL()).keys
        .firstOrNull { keyId == null || it.keyID == keyId } as? RSAKey
        ?: throw OpenIdConnectException("No RSA key '$keyId' in the provider's key set")
    if (!jwt.verify(RSASSAVerifier(key))) {
        throw OpenIdConnectException("The JWT token's signature is invalid")
    }
    return jwt.jwtClaimsSet
}

fun validateIssuer(claims: JWTClaimsSet): JWTClaimsSet {
    val issuer = ClientConfiguration.provider.issuer
    if (claims.issuer != issuer) {
        throw OpenIdConnectException("Expected issuer '$issuer', got '${claims.issuer}'")
    }
    return claims
}

fun validateAudience(claims: JWTClaimsSet): JWTClaimsSet {
    if (ClientConfiguration.client?.id !in claims.audience) {
        throw OpenIdConnectException("The audience ${claims.audience} lacks this client")
    }
    return claims
}

/**
 * A token for several audiences must name the party it was issued to (azp).
 */
fun validateAudienceHasAuthorizedParty(claims: JWTClaimsSet): JWTClaimsSet {
    if (claims.audience.size > 1 && claims.getStringClaim("azp") == null) {
        throw OpenIdConnectException("The token has several audiences but no authorized party")
    }
    return claims
}

fun validateAuthorizedParty(claims: JWTClaimsSet): JWTClaimsSet {
    val authorizedParty = claims.getStringClaim("azp")
    if (authorizedParty != null && authorizedParty != ClientConfiguration.client?.id) {
        throw OpenIdConnectException("The token was issued to '$authorizedParty', not this client")
    }
    return claims
}

/**
 * The token is accepted up to ClientConfiguration.clockSkewSeconds past its expiry.
 */
fun validateTokenExpiry(claims: JWTClaimsSet): JWTClaimsSet {
    val expiry = claims.expirationTime
    if (expiry == null || expiry.time + ClientConfiguration.clockSkewSeconds * 1000L < System.currentTimeMillis()) {
        throw OpenIdConnectException("The token expired at $expiry")
    }
    return claims
}

/**
 * Checks the nonce only when the request sent one.
 */
fun validateNonce(claims: JWTClaimsSet, nonce: String?): JWTClaimsSet {
    if (nonce != null && claims.getStringClaim("nonce") != nonce) {
        throw OpenIdConnectException("The token's nonce differs from the one sent")
    }
    return claims
}
