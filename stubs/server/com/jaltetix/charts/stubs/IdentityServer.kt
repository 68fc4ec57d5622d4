// Stand-in for the OpenID Connect sign-in provider (not reachable here, and a sign-in service is
// not rebuilt): discovery, authorize, token (authorization code with PKCE, refresh token), JWKS and
// user info for the one user in stubs/data/users.json. Tokens are RS256 JWTs signed with a key
// made at start.
package com.jaltetix.charts.stubs

import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.crypto.RSASSASigner
import com.nimbusds.jose.crypto.RSASSAVerifier
import com.nimbusds.jose.jwk.JWKSet
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator
import com.nimbusds.jwt.JWTClaimsSet
import com.nimbusds.jwt.SignedJWT
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

internal class IdentityServer(private val issuer: String) {

    /** What a code or a refresh token stands for. */
    class Grant(val clientId: String, val redirectUri: String, val scope: String, val nonce: String?,
                val challenge: String?, val challengeMethod: String?, val user: Json)

    /**
     * The signing key, codes and refresh tokens exist only for one run, so tokens issued before a
     * restart no longer verify and the app has to sign in again, unlike a real provider, which
     * keeps its keys and grants.
     */
    private val key = RSAKeyGenerator(2048).keyID(UUID.randomUUID().toString()).generate()
    private val user = stubData<List<Json>>("users.json").first()
    private val codes = ConcurrentHashMap<String, Grant>()
    val refreshTokens = ConcurrentHashMap<String, Grant>()

    fun handle(call: Call) {
        call.on("GET", ".well-known/openid-configuration")?.let { return call.json(discovery()) }
        call.on("GET", ".well-known/jwks")?.let { return call.respond(200, JWKSet(key.toPublicJWK()).toString().toByteArray()) }
        call.on("GET", "connect/authorize")?.let { return authorize(call) }
        call.on("POST", "connect/token")?.let { return token(call) }
        call.on("GET", "connect/userinfo")?.let {
            val subject = call.bearer?.let { subjectOf(it) } ?: return call.json(mapOf("error" to "invalid_token"), 401)
            return call.json(mapOf("sub" to subject, "preferred_username" to user["preferred_username"], "name" to user["name"]))
        }
        call.notFound()
    }

    /**
     * The subject of an access token this server signed and that has not expired, else null.
     */
    fun subjectOf(accessToken: String): String? = try {
        val jwt = SignedJWT.parse(accessToken)
        val claims = jwt.jwtClaimsSet
        val valid = jwt.verify(RSASSAVerifier(key.toRSAPublicKey())) && claims.issuer == issuer &&
                claims.getClaim("scope") != null && claims.expirationTime.after(Date())
        if (valid) claims.subject else null
    } catch (ex: Exception) {
        null
    }

    private fun discovery() = mapOf(
        "issuer" to issuer,
        "authorization_endpoint" to "$issuer/connect/authorize",
        "token_endpoint" to "$issuer/connect/token",
        "userinfo_endpoint" to "$issuer/connect/userinfo",
        "jwks_uri" to "$issuer/.well-known/jwks",
        "scopes_supported" to listOf("openid", "profile", "offline_access", "charts", "fmsdata", "userinfo"),
        "response_types_supported" to listOf("code", "id_token", "code id_token"),
        "response_modes_supported" to listOf("fragment", "query"),
        "grant_types_supported" to listOf("authorization_code", "refresh_token"),
        "subject_types_supported" to listOf("public"),
        "id_token_signing_alg_values_supported" to listOf("RS256"),
        "token_endpoint_auth_methods_supported" to listOf("client_secret_post"),
        "code_challenge_methods_supported" to listOf("S256", "plain"),
        "claims_supported" to listOf("iss", "sub", "aud", "azp", "exp", "iat", "nonce", "name", "preferred_username")
    )

    /**
     * Signs the one user in (there is no sign-in page) and redirects to the client with the code,
     * the id token and the state in the fragment, as the hybrid flow does.
     */
    private fun authorize(call: Call) {
        val q = call.query
        val clientId = q["client_id"]
        val redirectUri = q["redirect_uri"]
        val responseType = q["response_type"].orEmpty().split(" ")
        // Any client id and any redirect URI are accepted, where a real provider accepts only
        // registered clients. A bad request gets a JSON 400 here instead of an error redirect to
        // the client.
        if (clientId.isNullOrEmpty() || redirectUri.isNullOrEmpty() || "code" !in responseType ||
                "openid" !in q["scope"].orEmpty().split(" ")) {
            return call.json(mapOf("error" to "invalid_request"), 400)
        }
        val grant = Grant(clientId, redirectUri, q["scope"]!!, q["nonce"], q["code_challenge"], q["code_challenge_method"], user)
        val code = UUID.randomUUID().toString()
        codes[code] = grant
        val fragment = mutableListOf("code=$code")
        if ("id_token" in responseType) fragment += "id_token=${idToken(grant)}"
        q["state"]?.let { fragment += "state=${URLEncoder.encode(it, "UTF-8")}" }
        // The code goes in the fragment even when response_type is only "code", and response_mode
        // is never read. OAuth 2.0 would return a plain code response in the query.
        call.respond(302, headers = mapOf("Location" to "$redirectUri#${fragment.joinToString("&")}"))
    }

    private fun token(call: Call) {
        val form = form(call.body)
        val grant = when (form["grant_type"]) {
            "authorization_code" -> codes.remove(form["code"].orEmpty())?.takeIf {
                it.clientId == form["client_id"] && it.redirectUri == form["redirect_uri"] && verifies(it, form["code_verifier"])
            }
            "refresh_token" -> refreshTokens[form["refresh_token"].orEmpty()]?.takeIf { it.clientId == form["client_id"] }
            else -> return call.json(mapOf("error" to "unsupported_grant_type"), 400)
        } ?: return call.json(mapOf("error" to "invalid_grant"), 400)
        val refreshToken = form["refresh_token"] ?: UUID.randomUUID().toString().also { refreshTokens[it] = grant }
        call.json(mapOf(
            "access_token" to sign(claims(grant).claim("scope", grant.scope)),
            "id_token" to idToken(grant),
            "refresh_token" to refreshToken,
            "token_type" to "Bearer",
            "expires_in" to LIFETIME_SECONDS,
            "scope" to grant.scope
        ))
    }

    /** PKCE: the verifier must hash (S256) or equal (plain) the challenge sent to authorize. */
    private fun verifies(grant: Grant, verifier: String?): Boolean {
        val challenge = grant.challenge ?: return verifier == null
        if (verifier == null) return false
        return when (grant.challengeMethod ?: "plain") {
            "S256" -> Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray())) == challenge
            "plain" -> verifier == challenge
            else -> false
        }
    }

    private fun claims(grant: Grant): JWTClaimsSet.Builder {
        val now = Date()
        return JWTClaimsSet.Builder()
                .issuer(issuer)
                .subject(grant.user.str("sub"))
                .audience(grant.clientId)
                .claim("azp", grant.clientId)
                .claim("preferred_username", grant.user.str("preferred_username"))
                .issueTime(now)
                .expirationTime(Date(now.time + LIFETIME_SECONDS * 1000))
    }

    private fun idToken(grant: Grant) = sign(claims(grant).claim("nonce", grant.nonce).claim("name", grant.user.str("name")))

    private fun sign(claims: JWTClaimsSet.Builder): String =
            SignedJWT(JWSHeader.Builder(JWSAlgorithm.RS256).keyID(key.keyID).build(), claims.build())
                    .apply { sign(RSASSASigner(key)) }
                    .serialize()

    companion object {
        const val LIFETIME_SECONDS = 3600L
    }
}
