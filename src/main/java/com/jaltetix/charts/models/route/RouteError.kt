/*
 * Holds a message and a "wrong_value" string read from JSON; both are nullable and default to
 * null.
 */
package com.jaltetix.charts.models.route

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RouteError (
    @Json(name = "message") var message: String? = null,
    @Json(name = "wrong_value") var errorValue: String? = null)
