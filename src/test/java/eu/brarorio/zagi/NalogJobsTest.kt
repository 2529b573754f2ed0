/*
 * Tests the nalog flow of MainActivity end to end. The flow covers sign-in, the issued and
 * realised lists, refresh by the floating button, the details dialog, filling or realising a
 * nalog, and punching it. Each test serves replies, launches, then checks rows, dialog fields,
 * toasts and the exact JSON bodies the app sent. Bodies are compared as strings, so field order
 * matters.
 */
package eu.brarorio.zagi

import android.view.View

import eu.brarorio.zagi.tools.App

import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

import okhttp3.OkHttpClient

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class NalogJobsTest : AppTestBase() {

    /**
     * The item count of the adapter on the given pager page.
     */
    private fun count(activity: MainActivity, page: Int) = list(activity, page).adapter!!.itemCount

    @Test
    fun signInStoresTokenAndReloadsOrClearsListsOnFailure() {
        // OkHttp's logger records are captured so the test can check that request logging happens
        // without ever printing the token.
        val logged = CopyOnWriteArrayList<String>()
        val okHttpLog = Logger.getLogger(OkHttpClient::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(handler)
        // The first list load is refused with 401, so a login dialog and the sign-in toast are
        // expected right after launch.
        reply("POST /nalog", "[]", 401)
        val activity = launch()
        val login = shownDialog(R.id.prijava)!!
        assertEquals("Molimo, prvo se prijavite!", ShadowToast.getTextOfLatestToast())

        reply("POST /prijava", """[{"ime":"Ana","prezime":"H","token":"tok-1","tip_djelatnika":"m"}]""")
        reply("POST /nalog", "[${nalog("1", "izdan")}]")
        login.type(R.id.username, "ana")
        login.type(R.id.password, "tajna")
        login.click(R.id.prijava)
        // The issued list reaching one row shows the lists were reloaded with the new token.
        waitFor { count(activity, 0) == 1 }
        assertEquals("""{"username":"ana","password":"tajna"}""", body("POST /prijava"))
        assertEquals("""{"token":"tok-1"}""", body("POST /nalog"))
        assertEquals("tok-1", App.get().token)
        assertEquals("Uspješna prijava!", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isShowing)
        okHttpLog.removeHandler(handler)
        assertTrue(logged.any { it.startsWith("--> POST") })
        // No logged message may contain the token value.
        assertFalse(logged.any { "tok-1" in it })

        // POST /nalog still serves one row here. Reaching zero rows therefore means the app
        // empties the list after a failed sign-in instead of showing refetched rows.
        reply("POST /prijava", "[]", 401)
        login.click(R.id.prijava)
        waitFor { count(activity, 0) == 0 }
        assertEquals("-1", App.get().token)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Neuspješna prijava!"))
    }

    @Test
    fun pagesListIssuedAndRealisedNalozi() {
        signedIn()
        // Worked example: statuses izdan, realiziran and otkucan give page 0 only nalog 1 and page
        // 1 only nalog 2, with otkucan on neither. The 31-character narucitelj is shown as 30
        // characters plus "...". The literal adresa "null" leaves only the city.
        reply("POST /nalog", "[${nalog("1", "izdan", narucitelj = "A".repeat(31))}," +
            "${nalog("2", "realiziran", adresa = "null")},${nalog("3", "otkucan")}]")
        val activity = launch()
        waitFor { count(activity, 0) == 1 && count(activity, 1) == 1 }
        val izdan = row(activity, 0, 0)
        assertEquals("A".repeat(30) + "...", izdan.text(R.id.naziv))
        assertEquals("Ulica 1, Grad 1", izdan.text(R.id.adresa))
        assertEquals("N-1", izdan.text(R.id.oznaka))
        assertEquals("Grad 2", row(activity, 1, 0).text(R.id.adresa))
    }

    @Test
    fun fabReloadsEveryList() {
        signedIn()
        reply("POST /nalog", "[]")
        reply("POST /odlazak", "[]")
        reply("POST /odlazak/finished", "[]")
        val activity = launch()
        // Moving to page 2 makes both odlazak pages exist, so the button has their lists to reload
        // as well.
        activity.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager).currentItem = 2
        waitFor { true }
        // Clearing here leaves only the requests the button itself causes.
        requests.clear()
        activity.findViewById<View>(R.id.fab).performClick()
        assertEquals("Uspješno osvježeno!", ShadowToast.getTextOfLatestToast())
        // A set comparison ignores order and repeated requests.
        waitFor { paths().toSet() == setOf("POST /nalog", "POST /odlazak", "POST /odlazak/finished") }
    }

    @Test
    fun detailsShowNalogWithMeasurementTypesFromServer() {
        signedIn()
        reply("POST /nalog", "[${nalog("1", "izdan")}]")
        reply("GET /vrstamjerenja/1", """[{"id":"1","naziv":"Buka","sifra":"B","ponovan_pregled":"0","roditelj_id":""},""" +
            """{"id":"2","naziv":"Rasvjeta","sifra":"R","ponovan_pregled":"0","roditelj_id":""}]""")
        val activity = launch()
        waitFor { count(activity, 0) == 1 }
        row(activity, 0, 0).performClick()
        val details = shownDialog(R.id.popuni)!!
        // Tapping a row stores the chosen nalog in App.
        assertEquals("1", App.get().getNalog().id)
        assertEquals(listOf("Narucitelj 1", "Osoba 1", "01 1", "Grad 1", "Nap 1"),
            listOf(R.id.narucitelj, R.id.kontakt_osoba, R.id.telefon, R.id.grad, R.id.napomena).map { details.text(it) })
        // Measurement types arrive asynchronously and are shown as their names joined with ", ".
        waitFor { details.text(R.id.vrste_mjerenja) == "Buka, Rasvjeta" }
        details.click(R.id.odustani)
        assertFalse(details.isShowing)

        // A 500 reply must leave the nalog's own vrste_mjerenja ("V1") in place. The same dialog
        // object is checked again, so the app is expected to reuse it.
        reply("GET /vrstamjerenja/1", "{}", 500)
        requests.clear()
        row(activity, 0, 0).performClick()
        waitFor { "GET /vrstamjerenja/1" in paths() }
        // The extra idling lets the error callback run before the assertion.
        waitFor { true }
        assertEquals("V1", details.text(R.id.vrste_mjerenja))
    }

    @Test
    fun fillSavesOrRealisesAndReloads() {
        signedIn()
        reply("POST /nalog", "[${nalog("1", "izdan")}]")
        reply("GET /vrstamjerenja/1", "[]")
        reply("POST /nalog/update", "{}")
        val activity = launch()
        waitFor { count(activity, 0) == 1 }
        row(activity, 0, 0).performClick()
        // The popuni button in the details dialog opens the fill dialog, the one holding spremi.
        shownDialog(R.id.popuni)!!.click(R.id.popuni)
        val fill = shownDialog(R.id.spremi)!!
        waitFor { true }
        assertEquals(listOf("N-1", "opm 1", "g 1", "p 1", "r 1"),
            listOf(R.id.naziv, R.id.opm, R.id.gorivo, R.id.primjedbe, R.id.rekapitulacija).map { fill.text(it) })
        // Only gorivo changes; the other fields in the body echo the nalog's values.
        fill.type(R.id.gorivo, "20 l")
        requests.clear()
        fill.click(R.id.spremi)
        waitFor { !fill.isShowing && "POST /nalog" in paths() }
        assertEquals("""{"token":"tok","nalog_id":"1","realiziran":"0","osobe_prisutne_mjerenju":"opm 1",""" +
            """"utrosak_goriva":"20 l","primjedbe":"p 1","rekapitulacija":"r 1"}""", body("POST /nalog/update"))

        // The next reload returns the nalog as realiziran, so it should move from page 0 to page
        // 1.
        reply("POST /nalog", "[${nalog("1", "realiziran")}]")
        // The fill dialog is shown again as the same instance.
        fill.show()
        fill.click(R.id.realiziraj)
        waitFor { count(activity, 0) == 0 && count(activity, 1) == 1 }
        // Realising sends realiziran "1", whereas saving sent "0".
        assertTrue(body("POST /nalog/update").contains(""""realiziran":"1""""))
    }

    @Test
    fun punchShowsWarningOn488AndReloadsOtherwise() {
        signedIn()
        reply("POST /nalog", "[${nalog("2", "realiziran")}]")
        // This 488 reply should produce a warning rather than a reload.
        reply("POST /nalog/otkucaj", "{}", 488)
        val activity = launch()
        waitFor { count(activity, 1) == 1 }
        row(activity, 1, 0).performClick()
        val punch = shownDialog(R.id.otkucaj)!!
        waitFor { punch.text(R.id.naziv) == "N-2" }
        requests.clear()
        punch.click(R.id.otkucaj)
        waitFor { !punch.isShowing }
        waitFor { true }
        // Exactly one request means no list reload followed the 488.
        assertEquals(listOf("POST /nalog/otkucaj"), paths())
        assertEquals("""{"token":"tok","nalog_id":"2"}""", body("POST /nalog/otkucaj"))
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ovaj nalog ima radnih naloga"))

        // Any other status should close the dialog and reload the lists.
        reply("POST /nalog/otkucaj", "{}")
        row(activity, 1, 0).performClick()
        punch.click(R.id.otkucaj)
        waitFor { !punch.isShowing && "POST /nalog" in paths() }
    }
}
