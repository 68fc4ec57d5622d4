/*
 * Holds one entry of the route list: a type tag plus late-initialized slots, of which only the
 * slot matching the type is meant to be set.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel

import com.jaltetix.charts.models.navdata.Airport
import com.jaltetix.charts.models.navdata.NdbNavaid
import com.jaltetix.charts.models.navdata.TerminalProcedure
import com.jaltetix.charts.models.navdata.VhfNavaid
import com.jaltetix.charts.models.navdata.Waypoint
import com.jaltetix.charts.models.route.RouteAirway
import com.jaltetix.charts.models.route.RouteError

class RouteListItem(var type: RouteListItemType) {

	enum class RouteListItemType(val value: Int) {
		AIRPORT(1),
		RUNWAY(2),
		SID(3),
		WAYPOINT(4),
		NDB(5),
		VHF(6),
		AIRWAY(7),
		STAR(8),
		APPROACH(9),
		ERROR(10)
	}

	/**
	 * Reading a slot that was never assigned throws UninitializedPropertyAccessException, so
	 * callers such as the click listener check type before picking a slot.
	 */
	lateinit var waypoint: Waypoint
	lateinit var ndb: NdbNavaid
	lateinit var vhf: VhfNavaid
	lateinit var error: RouteError
	lateinit var airport: Airport
	lateinit var sid: TerminalProcedure
	lateinit var star: TerminalProcedure
	lateinit var approach: TerminalProcedure
	lateinit var runway: String
	lateinit var airway: RouteAirway
	/**
	 * When true, RunwayViewHolder uses its second color palette for the chip.
	 */
	var isApproachRunway: Boolean = false
}
