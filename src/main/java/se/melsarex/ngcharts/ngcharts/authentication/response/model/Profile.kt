package se.melsarex.ngcharts.ngcharts.authentication.response.model

/**
 * Struct that contains the profile claims of an OpenID authenticated user
 * preferredUsername: Shorthand name by which the user wishes to be referred to
 */
data class Profile(
        val preferredUsername: String? = null
)
