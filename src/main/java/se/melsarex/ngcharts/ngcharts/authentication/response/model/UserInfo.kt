package se.melsarex.ngcharts.ngcharts.authentication.response.model

/**
 * Struct that contains the claims an OpenID provider gives about an authenticated user
 * profile: The user's profile claims
 */
data class UserInfo(
        val profile: Profile? = null
)
