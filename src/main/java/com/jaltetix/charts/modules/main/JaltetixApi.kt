package com.jaltetix.charts.modules.main

import com.jaltetix.charts.models.chart.Favorite
import com.jaltetix.charts.models.charts.Subscription
import com.jaltetix.charts.network.responses.SuperSearchResponse

/**
 * The blocking calls MainActivity runs inside Kovenant tasks, each answered by its loader.
 */
internal object JaltetixApi {
    fun favoritesApi(): List<Favorite>? = FavoritesLoader()

    fun subscriptionTask(): List<Subscription>? = MainActivitySubscriptionLookup()
}

/**
 * The geo search MainActivity runs inside a Kovenant task; the body holds the point.
 */
internal object JaltetixApiV2 {
    fun geoSearch(body: Map<String, Any>): SuperSearchResponse? =
        GeoSearchLoader(body["latitude"] as Double, body["longitude"] as Double)()
}
