/*
 * Reads only the preferred-username claim into UserInfo's profile. If the claim is absent,
 * preferredUsername is left null.
 */
package com.jaltetix.charts.authentication.validation

import com.jaltetix.charts.authentication.StandardClaims
import com.nimbusds.jwt.JWTClaimsSet
import se.melsarex.ngcharts.ngcharts.authentication.response.model.Profile
import se.melsarex.ngcharts.ngcharts.authentication.response.model.UserInfo

/**
 * The user's profile as the id token's claims give it.
 */
fun userInfo(claims: JWTClaimsSet): UserInfo? =
    UserInfo(Profile(claims.getStringClaim(StandardClaims.preferred_username)))

/**
 * Without JvmName, this extension and userInfo(claims) would have the same JVM signature and
 * clash.
 */
@JvmName("claimsUserInfo")
fun JWTClaimsSet.userInfo(): UserInfo? = userInfo(this)
