package eu.brarorio.zagi.api.response

/**
 * A data class representing the body of an update request for a "Nalog" (order) in the API.
 *
 * @property token The authentication token associated with the update request.
 * @property nalog_id The unique identifier of the "Nalog" (order) being updated.
 * @property realiziran The status indicating whether the "Nalog" has been completed.
 * @property osobe_prisutne_mjerenju The names of the individuals present during the measurement.
 * @property utrosak_goriva The amount of fuel consumed during the operation.
 * @property primjedbe Any remarks or comments related to the update.
 * @property rekapitulacija A summary or recapitulation of the update.
 */
data class NalogUpdateBody(
    val token: String,
    val nalog_id: String,
    val realiziran: String,
    val osobe_prisutne_mjerenju: String,
    val utrosak_goriva: String,
    val primjedbe: String,
    val rekapitulacija: String
)
