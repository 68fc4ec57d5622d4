/*
 * Holds one setting with a required id, name and description and a nullable userSettingId and
 * value, and is marked for a generated Moshi adapter.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Setting (
    @Json(name = "id") var id: Int,
    @Json(name = "user_setting_id") var userSettingId: Int?,
    @Json(name = "name") var name: String,
    @Json(name = "value") var value: String?,
    @Json(name = "description") var description: String,
)
