/*
 * Immutable data class that wraps a single non-null token string.
 */
package eu.brarorio.zagi.api.response

data class TokenBody(
    val token: String
)
