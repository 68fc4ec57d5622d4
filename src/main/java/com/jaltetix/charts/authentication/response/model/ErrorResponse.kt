/*
 * Error returned by the identity provider; only error is required, while the description and URI
 * default to null.
 */
package com.jaltetix.charts.authentication.response.model

data class ErrorResponse(val error: String,
                         val errorDescription: String? = null,
                         val errorUri: String? = null)
