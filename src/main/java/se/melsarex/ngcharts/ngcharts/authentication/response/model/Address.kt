package se.melsarex.ngcharts.ngcharts.authentication.response.model

/**
 * Struct that contains address information for an OpenID authenticated user
 * formatted: Full mailing address, formatted for display or use on a mailing label. This field
 *   MAY contain multiple lines, separated by newlines. Newlines can be represented either
 *   as a carriage return/line feed pair ("\r\n") or as a single line feed character ("\n").
 * streetAddress: Full street address component, which MAY include house number, street name,
 *   Post Office Box, and multi-line extended street address information. This field MAY
 *   contain multiple lines, separated by newlines. Newlines can be represented either as a
 *   carriage return/line feed pair ("\r\n") or as a single line feed character ("\n").
 * locality: City or locality component.
 * region: State, province, prefecture, or region component.
 * postalCode: Zip code or postal code component.
 * country: Country name component.
 */
data class Address(
        val formatted: String? = null,
        val streetAddress: String? = null,
        val locality: String? = null,
        val region: String? = null,
        val postalCode: String? = null,
        val country: String? = null
)
