/*
 * Wraps a refresh token in a Grant whose grant type is always fixed to RefreshToken.
 */
package se.melsarex.ngcharts.ngcharts.authentication.token

import com.jaltetix.charts.authentication.configuration.model.GrantType
import com.jaltetix.charts.authentication.response.model.Grant

/**
 * The token string is kept exactly as passed in; this class doesn't check it.
 */
class RefreshTokenGrant(val refreshToken: String) : Grant(GrantType.RefreshToken) {
}
