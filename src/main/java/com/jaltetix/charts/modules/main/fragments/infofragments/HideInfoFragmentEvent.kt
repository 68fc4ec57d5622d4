/*
 * Empty event posted on the default EventBus by InfoFragmentAirway.
 */
package com.jaltetix.charts.modules.main.fragments.infofragments

class HideInfoFragmentEvent
