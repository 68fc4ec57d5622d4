package se.melsarex.ngcharts.ngcharts.authentication.response.model

/**
 * Struct containing information about which client this user is a member of and which other clients
 * that have interests in this authenticated user
 * authorizedClient: The string representation of the id of the client the user authorized from
 * interestedClients: List of ids (in String form) of any other client that have expressed an interest
 *        in the authenticated user. Default = empty list
 */
data class ClientInfo(
        val authorizedClient: String,
        val interestedClients: List<String> = emptyList()
)
