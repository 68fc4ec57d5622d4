package com.jaltetix.charts.modules.login

/**
 * Event, when an error occurred during the login process
 */
data class LoginErrorEvent(val message: String = "")
