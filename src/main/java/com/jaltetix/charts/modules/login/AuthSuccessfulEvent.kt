package com.jaltetix.charts.modules.login

/**
 * Event, when user has successfully authenticated
 */
data class AuthSuccessfulEvent(val message: String = "")
