/*
 * Day and night map themes, each with an integer code: DAY 0, NIGHT 1.
 */
package com.jaltetix.charts.singletons

enum class MapThemeType (val type:Int){
    DAY(0),
    NIGHT(1)
}
