/*
 * Event carrying an identifier string and the index where a dummy fix goes.
 */
package com.jaltetix.charts.modules.main.fragments.routepanel.Events

class InsertDummyFixEvent(val ident: String, val index: Int)
