package com.jaltetix.charts.authentication.validation

import com.jaltetix.charts.authentication.exceptions.OpenIdConnectException
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import java.text.ParseException

/**
 * Wrapper for a raw JWT id token.
 *
 * @property rawToken raw JWT token as a string
 */
data class JwtToken(val rawToken: String, private val nonce: String? = null) {

    /**
     * Parses the raw JWT string and returns its claims.
     *
     * When [validate] is true, the signature, issuer, audience, audience authorized party,
     * authorized party, expiry and the nonce given to this token are checked; otherwise only the
     * signature is verified.
     *
     * @throws OpenIdConnectException If the raw token string cannot be parsed to a valid JWT
     */
    fun claims(validate: Boolean = true): JWTClaimsSet {
        return if (validate) {
            try {
                val jwt = SignedJWT.parse(rawToken)
                // Calls run innermost first, so the signature is verified before any claim is
                // trusted, and the nonce is checked last.
                validateNonce(validateTokenExpiry(validateAuthorizedParty(validateAudienceHasAuthorizedParty(validateAudience(validateIssuer(verifySignature(jwt)))))), nonce)
            } catch (ex: ParseException) {
                // A parse failure surfaces as OpenIdConnectException, not ParseException; the
                // message carries the full raw token.
                throw OpenIdConnectException("'$rawToken' is an invalid JWT token")
            }
        } else {
            try {
                val jwt = SignedJWT.parse(rawToken)
                // Skipping validation still rejects a bad signature.
                verifySignature(jwt)
            } catch (ex: ParseException) {
                throw OpenIdConnectException("'$rawToken' is an invalid JWT token")
            }
        }
    }
}
