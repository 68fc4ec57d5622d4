package com.jaltetix.charts.authentication.token

import com.squareup.moshi.Json

/**
 * The token endpoint's JSON answer: the tokens on success, error (such as "invalid_grant") on
 * failure.
 */
data class TokenResponse(
    @Json(name = "access_token") val accessToken: String? = null,
    @Json(name = "id_token") val idToken: String? = null,
    @Json(name = "refresh_token") val refreshToken: String? = null,
    val error: String? = null,
)
