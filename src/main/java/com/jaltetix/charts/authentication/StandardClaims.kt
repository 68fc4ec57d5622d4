/*
 * Holds string keys for standard identity claims, covering profile, contact and address fields, so
 * that callers use one shared spelling instead of repeating literals.
 */
package com.jaltetix.charts.authentication

/**
 * Each constant's name matches its value exactly, so the name reads the same as the raw claim key.
 */
object StandardClaims {
    const val profile = "profile"
    const val email = "email"
    const val phone_number = "phone_number"
    const val address = "address"
    const val name = "name"
    const val family_name = "family_name"
    const val given_name = "given_name"
    const val middle_name = "middle_name"
    const val nickname = "nickname"
    const val preferred_username = "preferred_username"
    const val picture = "picture"
    const val website = "website"
    const val email_verified = "email_verified"
    const val gender = "gender"
    const val birthdate = "birthdate"
    const val zoneinfo = "zoneinfo"
    const val locale = "locale"
    const val phone_number_verified = "phone_number_verified"
    const val updated_at = "updated_at"
    const val formatted = "formatted"
    const val street_address = "street_address"
    const val locality = "locality"
    const val region = "region"
    const val postal_code = "postal_code"
    const val country = "country"
}
