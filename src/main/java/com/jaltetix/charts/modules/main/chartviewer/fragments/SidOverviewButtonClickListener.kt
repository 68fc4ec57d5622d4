/*
 * Puts the overview button into SID mode: it relabels the button, recolours its stroke, hands the
 * next click to SidOverviewShowClickListener and turns on the SID filter before refiltering the
 * chart list with the current filter text.
 */
package com.jaltetix.charts.modules.main.chartviewer.fragments

import android.content.res.ColorStateList
import android.view.View

import androidx.core.content.ContextCompat

import com.jaltetix.charts.R

internal class SidOverviewButtonClickListener(val owner: AirportChartListFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.overviewButton.text = "Show Overview"
        owner.overviewButton.strokeColor =
            ColorStateList.valueOf(ContextCompat.getColor(owner.overviewButton.context, R.color.sid))
        owner.overviewButton.setOnClickListener(SidOverviewShowClickListener(this))
        owner.disableAllFilterButtons()
        // Enabling the SID button after disabling all of them leaves it as the one enabled filter
        // button.
        owner.enableFilterButton(owner.sidFilterButton)
        owner.sidFilter = true
        owner.filterCharts(owner.currentFilterString)
    }
}
