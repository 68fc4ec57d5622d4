/*
 * Lets the adapter bind any row holder through one call.
 */
package com.jaltetix.charts.modules.main.fragments.pinboard

interface PinboardViewHolder {
    fun bindViews(listItem: PinboardListItem)
}
