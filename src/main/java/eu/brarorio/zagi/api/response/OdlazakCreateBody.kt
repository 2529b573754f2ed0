package eu.brarorio.zagi.api.response

/**
 * A data class representing the body of a request to create a new "OdlazakCreate" (departure creation) object.
 *
 * This class contains information required to create a new departure, including the authentication token,
 * the actual field and administrative times, the date, and the associated "Nalog" (order) identifier.
 *
 * @property token The authentication token associated with the create request.
 * @property teren_ostvareno The actual field time or duration.
 * @property administracija_ostvareno The actual administrative time or duration.
 * @property datum The date of the departure.
 * @property nalog_id The unique identifier of the "Nalog" (order) associated with the departure.
 */
data class OdlazakCreateBody(
    val token: String,
    val teren_ostvareno: String,
    val administracija_ostvareno: String,
    val datum: String,
    val nalog_id: String
)
