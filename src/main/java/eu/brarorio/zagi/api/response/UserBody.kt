/*
 * Immutable record pairing a token with ime, prezime and tip_djelatnika strings.
 */
package eu.brarorio.zagi.api.response

data class UserBody (
    val ime: String,
    val prezime: String,
    val token: String,
    val tip_djelatnika: String
)
