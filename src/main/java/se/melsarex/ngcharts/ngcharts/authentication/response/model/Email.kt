package se.melsarex.ngcharts.ngcharts.authentication.response.model

/**
 * Struct that contains information about a users Email address
 * email: The email address of a user
 * emailVerified: True if the user has verified to the party that validates the id token that this
 *   is an actual existing email address controlled by the user
 */
data class Email(
        val email: String,
        val emailVerified: Boolean? = null
)
