package eu.brarorio.zagi.api.response

/**
 * A data class representing the body of an "Odlazak" (departure) from the API.
 *
 * This class contains information about the departure, including the order, client and timing details.
 *
 * @property id The unique identifier of the departure.
 * @property nalog The identifier of the "Nalog" (order) associated with the departure.
 * @property objekt The object associated with the departure.
 * @property narucitelj The client who ordered the service.
 * @property naziv The name of the departure.
 * @property oznaka The label or code associated with the departure.
 * @property teren_ocekivano The expected field time or duration.
 * @property teren_ostvareno The actual field time or duration.
 * @property administracija_ocekivano The expected administrative time or duration.
 * @property administracija_ostvareno The actual administrative time or duration.
 * @property datum The date of the departure.
 * @property nalog_id The unique identifier of the "Nalog" (order) associated with the departure.
 * @property created_at The timestamp indicating when the departure was created.
 */
data class OdlazakBody(
    val id: String,
    val nalog: String,
    val objekt: String,
    val narucitelj: String,
    val naziv: String,
    val oznaka: String,
    val teren_ocekivano: String?,
    val teren_ostvareno: String?,
    val administracija_ocekivano: String?,
    val administracija_ostvareno: String?,
    val datum: String,
    val nalog_id: String,
    val created_at: String
) {
    /**
     * Calculates the total expected time for the departure, considering both field and administrative expectations.
     * Missing values count as zero.
     *
     * @return The total expected time as a floating-point number.
     */
    fun getOcekivanoVrijeme(): Float {
        // Both parts start at zero so a null teren_ocekivano or administracija_ocekivano adds
        // nothing; with both null the result is 0f.
        var teren = 0f
        var administracija = 0f

        teren_ocekivano?.let {
            // String.toFloat() throws NumberFormatException on a non-numeric or blank value, so
            // only null falls back to zero; "1.5" and "0.25" give 1.75 in total.
            teren = teren_ocekivano.toFloat()
        }

        administracija_ocekivano?.let {
            administracija = administracija_ocekivano.toFloat()
        }

        // The ostvareno fields are never read here, so the total reflects only the expected times,
        // for example 2 + 0.5 = 2.5.
        return teren + administracija
    }
}
