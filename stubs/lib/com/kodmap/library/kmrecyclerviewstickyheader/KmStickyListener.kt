// Stand-in for km-recyclerview-sticky-header (com.kodmap.library.kmrecyclerviewstickyheader), not
// served by any registry: only the interface the app's adapters implement.
package com.kodmap.library.kmrecyclerviewstickyheader

import android.view.View

/**
 * What a list with sticky headers asks its adapter.
 */
interface KmStickyListener {
    fun getHeaderPositionForItem(itemPosition: Int?): Int?
    fun getHeaderLayout(headerPosition: Int?): Int?
    fun bindHeaderData(header: View?, headerPosition: Int?)
    fun isHeader(itemPosition: Int?): Boolean?
}
