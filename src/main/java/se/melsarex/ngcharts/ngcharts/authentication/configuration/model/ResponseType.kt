package se.melsarex.ngcharts.ngcharts.authentication.configuration.model

/**
 * parameter is both the response_type value and the name the value comes back under.
 */
enum class ResponseType(
    val parameter: String,
) {
    Code("code"),
    IdToken("id_token"),
}
