/*
 * Contract for route-list view holders that fill their views from one RouteListItem.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

interface RouteViewHolder {
	fun bindViews(listItem: RouteListItem)
}
