/*
 * Pairs the public and pairwise subject types with their string values.
 */
package com.jaltetix.charts.authentication.configuration.model

enum class SubjectType(
    val type: String,
) {
    Public("public"),
    Pairwise("pairwise"),
}
