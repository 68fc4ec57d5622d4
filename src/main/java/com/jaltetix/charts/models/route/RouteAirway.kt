/*
 * Plain holder for an airway ident, bearing and distance; it has no JSON annotations.
 */
package com.jaltetix.charts.models.route

class RouteAirway (
    var airway_ident: String,
    var bearing: Double,
    var distance: Double
)
