/*
 * EventBus event posted when a token refresh finds the refresh token invalid.
 */
package com.jaltetix.charts.network.interceptors

data class OIDCErrorEvent( val message : String = "")
