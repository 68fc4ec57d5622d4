package com.jaltetix.charts.authentication.configuration.model

/**
 * grant holds the lowercase string form, which differs from each constant's name.
 */
enum class GrantType(val grant: String) {
    AuthorizationCode("authorization_code"), // Authorization Code Grant
    RefreshToken("refresh_token"), // Refresh Token Grant
    Implicit("implicit"), // Implicit Grant
    Password("password"), // Password Grant
    ClientCredentials("client_credentials"), // Client Credentials Grant
}
