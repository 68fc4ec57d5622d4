package com.jaltetix.charts.events.route

/**
 * The dialog for typing the route as text is to be shown.
 */
class ShowTypeTextDialogFragment
