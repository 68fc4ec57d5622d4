/*
 * Exposes ChartAirportJsonAdapter as a jsonAdapter extension on ChartAirport's companion object.
 */
@file:JvmName("ChartAirportJsonAdapterKt")

package com.jaltetix.charts.models.charts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

fun ChartAirport.Companion.jsonAdapter(moshi: Moshi): JsonAdapter<ChartAirport> =
    ChartAirportJsonAdapter(moshi)
