/*
 * Holds the id and display name of a signed-in user.
 */
package eu.brarorio.zagi.data.model

data class LoggedInUser(
    val userId: String,
    val displayName: String
)
