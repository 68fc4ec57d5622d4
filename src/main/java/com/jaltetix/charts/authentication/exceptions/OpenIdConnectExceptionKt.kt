/*
 * Joins a message with an optional ErrorResponse as "message : response"; when the response is
 * null it returns the message unchanged.
 */
package com.jaltetix.charts.authentication.exceptions

import com.jaltetix.charts.authentication.response.model.ErrorResponse

internal fun format(message: String, errorResponse: ErrorResponse?): String = message +
                if (errorResponse != null) " : $errorResponse" else ""
