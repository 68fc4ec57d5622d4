/*
 * Lists the three terminal procedure kinds, each with its own display string.
 */
package com.jaltetix.charts.models.navdata

enum class TerminalProcedureType(val value: String) {
    SID("Sid"),
    STAR("Star"),
    APPROACH("Approach")
}
