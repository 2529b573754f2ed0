/*
 * Immutable holder of a username and a password, both non-null strings.
 */
package eu.brarorio.zagi.api.response

data class SignInBody(
    val username: String,
    val password: String
)
