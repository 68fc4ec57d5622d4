/*
 * Reads the code, ID token and state that an OpenID Connect hybrid flow returns in the fragment of
 * a redirect Uri. fromIntentData parses the fragment and builds the response. It then checks the
 * state against the one cached in ClientConfiguration before returning, so a mismatch surfaces as
 * an OpenIdConnectException instead of a response.
 */
package com.jaltetix.charts.authentication.response.model

import android.net.Uri
import com.jaltetix.charts.authentication.configuration.ClientConfiguration
import com.jaltetix.charts.authentication.exceptions.OpenIdConnectException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import se.melsarex.ngcharts.ngcharts.authentication.configuration.model.ResponseType

data class HybridFlowResponse(val code: String?,
                              val idToken: String?,
                              val state: String?) {
    companion object {
        /**
         * Only the text between the first '#' and any second '#' is parsed. A null Uri, or one
         * without '#', yields an empty query, so all three fields come back null.
         */
        fun fromIntentData(intentData: Uri?): HybridFlowResponse {
            // The fragment is appended to a dummy base URL so it can be parsed as a query string
            val url = (
                "http://foo.se?" + intentData.toString().split("#").getOrElse(1) { "" }
            ).toHttpUrlOrNull()
            val hybridFlowResponse = HybridFlowResponse(
                url?.queryParameter(ResponseType.Code.parameter),
                url?.queryParameter(ResponseType.IdToken.parameter),
                url?.queryParameter("state"),
            )
            // A null state passes only if the cached state, or the client itself, is also null.
            validate(hybridFlowResponse.state)

            return hybridFlowResponse
        }

        private fun validate(state: String?) {
            val hashesState = ClientConfiguration.client?.hashes?.state
            if (state != hashesState) {
                val localCachedState = ClientConfiguration.client?.hashes?.state
                throw OpenIdConnectException("Expected {\"state\": \"$state\"} returned by IdP" +
                        " to equal locally cached {\"state\": \"$localCachedState\"}")
            }
        }
    }
}
