package com.jaltetix.charts.extensions

/**
 * Upper-cases the first letter of each space-separated word: "new york" gives "New York".
 */
fun String.capitalizeWords(): String = split(" ").joinToString(" ") { word -> word.replaceFirstChar { it.uppercaseChar() } }
