/*
 * Immutable holder of a token, odlazak_id and two ostvareno strings, with datum allowed to be
 * null.
 */
package eu.brarorio.zagi.api.response

data class OdlazakUpdateBody(
    val token: String,
    val odlazak_id: String,
    val teren_ostvareno: String,
    val administracija_ostvareno: String,
    val datum: String?
)
