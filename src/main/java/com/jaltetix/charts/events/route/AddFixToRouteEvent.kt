package com.jaltetix.charts.events.route

import com.jaltetix.charts.models.navdata.Fix

/**
 * Asks for the fix to be added to the current flight's route.
 */
class AddFixToRouteEvent(val fix: Fix)
