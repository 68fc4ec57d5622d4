/*
 * Holds a waypoint's navdata fields as a subclass of Fix, each bound by @Json to its snake_case
 * key; only compulsory may be null.
 */
package com.jaltetix.charts.models.navdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Waypoint(
	@Json(name = "name") var name: String,
	@Json(name = "compulsory") var compulsory: String?,
	@Json(name = "usage_rnav") var usageRnav: Boolean,
	@Json(name = "usage_level") var usageLevel: String,
	@Json(name = "type_1") var type1: String,
	@Json(name = "type_2") var type2: String,
	@Json(name = "type_3") var type3: String,
	@Json(name = "type_1_text") var type1Text: String,
	@Json(name = "type_2_text") var type2Text: String,
	@Json(name = "type_3_text") var type3Text: String
) : Fix()
