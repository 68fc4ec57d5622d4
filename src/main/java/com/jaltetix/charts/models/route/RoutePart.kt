/*
 * Holds one part of a route in mutable properties; waypoint and runway are optional and default to
 * null.
 */
package com.jaltetix.charts.models.route

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RoutePart(
    var type: String,
    var text: String,
    var obj: Any,
    var is_new: Boolean,
    var waypoint: Any? = null,
    var runway: String? = null
)
