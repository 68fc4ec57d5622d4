/*
 * Event pairing a fix with the route index it should be added at.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

import com.jaltetix.charts.models.navdata.Fix

class AddFixToRouteWithIndexEvent(val fix: Fix, val index: Int)
