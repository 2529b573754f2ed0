package eu.brarorio.zagi.api.response

/**
 * This class defines the structure of the expected response
 * for the "nalog" call.
 * */

data class NalogBody (
    val id: String,
    val oznaka: String,
    val objekt: String,
    val telefon: String,
    val status: String,
    val kontakt_osoba: String,
    val created_at: String,
    val grad: String,
    val adresa: String,
    val narucitelj: String,
    val ostala_mjerenja: String,
    val osobe_prisutne_mjerenju: String,
    val utrosak_goriva: String,
    val primjedbe: String,
    val rekapitulacija: String,
    val vrste_mjerenja: String,
    val napomena: String
)
