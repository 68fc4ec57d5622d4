package com.jaltetix.charts.network.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.net.URI

/**
 * Adapter class for automatically formatting [URI] objects for moshi serialization
 */
class UriAdapter {

    @ToJson
    fun toJson(uri: URI): String {
        return uri.toString()
    }

    @FromJson
    fun fromJson(uri: String): URI {
        // URI.create throws IllegalArgumentException on a malformed string, which fails the whole
        // parse.
        return URI.create(uri)
    }
}
