/*
 * Groups one client's verifier, challenge, state, nonce and method strings.
 */
package com.jaltetix.charts.authentication.configuration.model

data class ClientHashes(val verifier: String, val challenge: String, val state: String, val nonce: String, val method: String)
