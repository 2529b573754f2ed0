/*
 * Immutable record whose five fields, roditelj_id included, are all non-null strings.
 */
package eu.brarorio.zagi.api.response

data class VrstaMjerenjaBody(
    val id: String,
    val naziv: String,
    val sifra: String,
    val ponovan_pregled: String,
    val roditelj_id: String
)
