package com.jaltetix.charts.events.route

/**
 * The SimBrief pop-up is to be shown.
 */
class ShowSimBriefEvent
