/*
 * Event carrying only the index at which a fix should be inserted.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

class InsertFixEvent(val index: Int)
