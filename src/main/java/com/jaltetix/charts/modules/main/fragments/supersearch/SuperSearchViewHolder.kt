package com.jaltetix.charts.modules.main.fragments.supersearch

/**
 * Interface for other classes of viewholders to inherit
 *
 * The bindViews() method will be passed a SuperSearchListItem
 *
 */
interface SuperSearchViewHolder {
    /**
     * Implementations set all row state here, as rows are reused.
     */
    fun bindViews(listItem: SuperSearchListItem)
}
