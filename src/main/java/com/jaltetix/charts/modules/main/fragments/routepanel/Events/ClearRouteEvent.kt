/*
 * Event with no data, sent to request clearing the whole route.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

class ClearRouteEvent
