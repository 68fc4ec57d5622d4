package se.melsarex.ngcharts.ngcharts.authentication.response.model

/**
 * Struct that has authentication status and metadata for a successful OpenID login.
 */
data class AuthenticatedUser(
    val tokens: BasicFlowResponse,
    val clientInfo: ClientInfo,
    val userInfo: UserInfo
)
