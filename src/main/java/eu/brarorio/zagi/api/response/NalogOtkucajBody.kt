package eu.brarorio.zagi.api.response

/**
 * This class defines the structure of the expected input
 * for the "nalog/otkucaj" call.
 * */


data class NalogOtkucajBody (
    val token: String,
    val nalog_id: String
)
