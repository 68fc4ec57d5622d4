package com.jaltetix.charts.modules.main.chartviewer.listeners;

import com.jaltetix.charts.models.charts.Chart;

/**
 * Interface defining actions to be taken by the Activity upon interactions with the PinBoardFragment
 */
public interface OnPinBoardFragmentInteractionListener
{
	/**
	 * Called when a chart on the pin board is interacted with
	 *
	 * @param chart The selected Chart
	 */
	void onPinBoardFragmentInteraction (Chart chart);
}
