/*
 * Pairs each response mode with its lowercase parameter string.
 */
package com.jaltetix.charts.authentication.configuration.model

enum class ResponseMode(
    val parameter: String,
) {
    FormPost("form_post"),
    Query("query"),
    None("none"),

    ;
}
