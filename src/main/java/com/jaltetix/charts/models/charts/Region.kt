/*
 * Holds a region's code and name, mapped from region_code and region_name.
 */
package com.jaltetix.charts.models.charts

import com.squareup.moshi.Json

class Region (
    @Json(name = "region_code") var regionCode: String? = null,
    @Json(name = "region_name") var regionName: String? = null
)
