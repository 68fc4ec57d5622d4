/*
 * Holds the tokens from an OpenID login; expiry time and refresh token may be null.
 */
package se.melsarex.ngcharts.ngcharts.authentication.response.model

import org.threeten.bp.LocalDateTime

/**
 * expiresAt is a LocalDateTime, so it carries no time zone or offset.
 */
data class BasicFlowResponse (
    val tokenType: String,
    val expiresAt: LocalDateTime?,
    val accessToken: String,
    val idToken: String,
    val refreshToken: String?
)
