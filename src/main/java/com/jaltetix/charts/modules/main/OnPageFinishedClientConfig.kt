/*
 * Returns a configurer with fixed client and redirect values, an issuer read from the
 * charts.identity.web.url system property or a default, and 60 seconds of clock skew.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.configuration.ClientConfigurer

internal val onPageFinishedClientConfig = fun(): ClientConfigurer =
    ClientConfiguration.with()
            .client("YOUR_CLIENT_ID", "chartsapp://oidc_redirect_uri", "YOUR_CLIENT_SECRET")
            .issuer(System.getProperty("charts.identity.web.url", "https://identity.example"))
            .clockSkewSeconds(60)
