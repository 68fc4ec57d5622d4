/*
 * Holds four nullable string fields mapped to the JSON keys in the annotations, each defaulting to
 * null so that JSON may omit any of them.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public class Subscription(
  @Json(name = "date_active")
  public var dateActive: String? = null,
  @Json(name = "date_expiry")
  public var dateExpiry: String? = null,
  @Json(name = "type")
  public var type: String? = null,
  @Json(name = "subscription_name")
  public var name: String? = null,
)
