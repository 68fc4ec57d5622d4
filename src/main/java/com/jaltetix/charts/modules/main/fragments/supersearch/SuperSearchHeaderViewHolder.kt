/*
 * Holds a header row's text view and fills it from the item's header string whenever the adapter
 * binds it.
 */
package com.jaltetix.charts.modules.main.fragments.supersearch

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jaltetix.charts.R

class SuperSearchHeaderViewHolder(
    itemView: View,
    val clickListener: SuperSearchAdapter.SuperSearchOnItemClickListener
) : RecyclerView.ViewHolder(itemView), SuperSearchViewHolder {

    /**
     * The view is looked up once here rather than on every bind.
     */
    val headerText: TextView = itemView.findViewById(R.id.super_search_header_textview)

    override fun bindViews(listItem: SuperSearchListItem) {
        // header is lateinit, so the item must have been given a header before binding.
        headerText.text = listItem.header
    }
}
