package com.jaltetix.charts.authentication.configuration

/**
 * The app's one OpenID client and its identity provider, set through [with].
 */
object ClientConfiguration {
    var client: OpenIdClient? = null
    lateinit var provider: IdProviderConfiguration
    /**
     * Seconds an id token may be past its expiry and still be accepted.
     */
    var clockSkewSeconds: Int = 0

    fun with(): ClientConfigurer = ClientConfigurer()
}
