/*
 * OpenID Connect failure that may carry an ErrorResponse, which format appends to its message.
 */
package com.jaltetix.charts.authentication.exceptions

import com.jaltetix.charts.authentication.response.model.ErrorResponse

class OpenIdConnectException(message: String, val errorResponse: ErrorResponse? = null) : RuntimeException(format(message, errorResponse)) {}
