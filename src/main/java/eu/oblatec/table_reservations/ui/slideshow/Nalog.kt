package eu.oblatec.table_reservations.ui.slideshow

/**
 * Holds one order's text fields. Every constructor argument is nullable but forced non-null with
 * `!!`, so a single null throws at construction. id, objekt and telefon are private and mutable
 * behind explicit getters and setters whose `!!` rejects null. The other fields are read-only.
 */
class Nalog(
    id: String?,
    objekt: String?,
    telefon: String?,
    kontaktOsoba: String?,
    datum: String?,
    adresa: String?,
    narucitelj: String?,
    ostalaMjerenja: String?,
    osobePrisutneMjerenju: String?,
    utrosakGoriva: String?,
    primjede: String?
) {
    private var id: String = id!!
    private var objekt: String = objekt!!
    private var telefon: String = telefon!!
    val kontaktOsoba: String = kontaktOsoba!!
    val datum: String = datum!!
    val adresa: String = adresa!!
    val narucitelj: String = narucitelj!!
    val ostalaMjerenja: String = ostalaMjerenja!!
    val osobePrisutneMjerenju: String = osobePrisutneMjerenju!!
    val utrosakGoriva: String = utrosakGoriva!!
    val primjede: String = primjede!!

    fun getId(): String {
        return id
    }

    fun setId(id: String?) {
        this.id = id!!
    }

    fun getObjekt(): String {
        return objekt
    }

    fun setObjekt(objekt: String?) {
        this.objekt = objekt!!
    }

    fun getTelefon(): String {
        return telefon
    }

    fun setTelefon(telefon: String?) {
        this.telefon = telefon!!
    }

    /**
     * For example, telefon "123" and kontaktOsoba "Ana" give "123 (Ana)".
     */
    fun getTelefonWithKontaktOsoba(): String {
        return "$telefon ($kontaktOsoba)"
    }

    /**
     * For example, datum "1.2." and objekt "Hall" give "1.2. - Hall".
     */
    fun getSubid(): String {
        return "$datum - $objekt"
    }
}
