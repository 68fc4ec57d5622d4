/*
 * Builds a new client configuration on each call, with fixed client credentials and redirect URI,
 * an issuer from a system property, and a clock skew allowance.
 */
package com.jaltetix.charts.modules.main

import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.configuration.ClientConfigurer

internal object ClientConfigurerProvider : () -> ClientConfigurer {
  override operator fun invoke(): ClientConfigurer {
    return ClientConfiguration.with()
        .client("CLIENT_ID", "charts://oidc_redirect_uri",
            "CLIENT_SECRET")
        .issuer(System.getProperty("charts.identity.web.url", "https://identity.example"))
        .clockSkewSeconds(60)
  }

}
