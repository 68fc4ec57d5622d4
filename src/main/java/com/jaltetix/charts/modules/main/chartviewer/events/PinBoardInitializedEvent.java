package com.jaltetix.charts.modules.main.chartviewer.events;

import com.jaltetix.charts.models.charts.Chart;

import java.util.List;

/**
 * Fired when the list of pinned charts has been retrieved
 */
public class PinBoardInitializedEvent
{
	/**
	 * Holds the list reference as passed, so changes to the caller's list are shared.
	 */
	public List<Chart> charts;

	/**
	 * Constructs an instance
	 * @param charts The list of retrieved pinned charts
	 */
	public PinBoardInitializedEvent (List<Chart> charts)
	{
		this.charts = charts;
	}
}
