package se.melsarex.ngcharts.ngcharts.authentication.response.model

/**
 * Struct that contains information about a users Phone number
 * phoneNumber: The phone number of a user
 * phoneNumberVerified: True if the user has verified to the party that validates the id token that
 *   this is an actual existing phone controlled by the user
 */
data class PhoneNumber(
        val phoneNumber: String,
        val phoneNumberVerified: Boolean? = null
)
