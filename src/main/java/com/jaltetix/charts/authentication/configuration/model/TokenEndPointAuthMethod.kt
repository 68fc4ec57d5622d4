/*
 * Pairs each token endpoint auth method with its supported method string.
 */
package com.jaltetix.charts.authentication.configuration.model

enum class TokenEndPointAuthMethod(
    val supportedMethod: String,
) {
    Post("client_secret_post"),
    Basic("client_secret_basic"),
    None("none"),

    ;
}
