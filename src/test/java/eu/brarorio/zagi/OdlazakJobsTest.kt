/*
 * Tests the odlazak pages and the dialog that creates or edits an odlazak. launchOnPage signs in,
 * serves one izdan nalog, launches, and moves the pager to the given page so that page and its
 * neighbours exist. Each test then checks row text, dialog fields, toasts and the JSON the app
 * sends.
 */
package eu.brarorio.zagi

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import java.text.SimpleDateFormat
import java.util.Date

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class OdlazakJobsTest : AppTestBase() {

    /**
     * A null teren becomes JSON null, otherwise a quoted string. datum is "0$id.12.2026", so id
     * "1" gives "01.12.2026".
     */
    private fun odlazak(id: String, objekt: String, teren: String?) =
        """{"id":"$id","nalog":"N-$id","objekt":"$objekt","narucitelj":"Narucitelj $id","naziv":"$objekt",""" +
            """"oznaka":"N-$id","teren_ocekivano":null,"teren_ostvareno":${teren?.let { "\"$it\"" }},""" +
            """"administracija_ocekivano":null,"administracija_ostvareno":null,"datum":"0$id.12.2026","nalog_id":"$id","created_at":""}"""

    private fun launchOnPage(page: Int): MainActivity {
        signedIn()
        reply("POST /nalog", "[${nalog("1", "izdan")}]")
        return launch().also { it.findViewById<ViewPager>(R.id.view_pager).currentItem = page }
    }

    @Test
    fun pagesListAllAndFinishedOdlasci() {
        // Row 1 has a 40-character objekt and no teren_ostvareno; row 2 has teren "3".
        reply("POST /odlazak", "[${odlazak("1", "X".repeat(40), null)},${odlazak("2", "Hala", "3")}]")
        reply("POST /odlazak/finished", "[${odlazak("2", "Hala", "3")}]")
        val activity = launchOnPage(3)
        // With page 3 current, page 2 is also created as its neighbour.
        waitFor { list(activity, 2).adapter!!.itemCount == 2 && list(activity, 3).adapter!!.itemCount == 1 }
        val row = row(activity, 2, 0)
        // Worked example: "01.12.2026 | " followed by the objekt cut to 34 characters and " ...".
        assertEquals("01.12.2026 | " + "X".repeat(34) + " ...", row.text(R.id.naziv))
        assertEquals("Narucitelj 1", row.text(R.id.adresa))
        assertEquals("N-1", row.text(R.id.oznaka))
        // Row 0, with null teren_ostvareno, is expected in this text colour.
        assertEquals(Color.parseColor("#C62828"), row.findViewById<TextView>(R.id.naziv).currentTextColor)
        assertEquals("02.12.2026 | Hala", row(activity, 3, 0).text(R.id.naziv))
    }

    @Test
    fun longPressOnNalogCreatesOdlazakWhenHoursAreGiven() {
        reply("POST /odlazak/create", "{}")
        val activity = launchOnPage(0)
        waitFor { list(activity, 0).adapter!!.itemCount == 1 }
        row(activity, 0, 0).performLongClick()
        val dialog = shownDialog(R.id.zavrsi)!!
        waitFor { dialog.text(R.id.naziv) == "Objekt 1 - ručno dodavanje" }
        // The dialog pre-fills today's date in dd.MM.yyyy.
        val today = SimpleDateFormat("dd.MM.yyyy").format(Date())
        assertEquals(today, dialog.text(R.id.datum))
        requests.clear()
        dialog.click(R.id.zavrsi)
        waitFor { true }
        // With neither hours field filled, the dialog shows the toast and sends nothing.
        assertEquals("Morate unijeti bar teren ili ured.", ShadowToast.getTextOfLatestToast())
        assertTrue(requests.isEmpty())

        dialog.type(R.id.teren_ostvareno, "4")
        dialog.click(R.id.zavrsi)
        // The field is cleared right after the click, before the request finishes.
        assertEquals("", dialog.text(R.id.teren_ostvareno))
        waitFor { !dialog.isShowing && "POST /nalog" in paths() }
        // An empty office field is sent as "", and nalog_id comes from the long-pressed nalog.
        assertEquals("""{"token":"tok","teren_ostvareno":"4","administracija_ostvareno":"","datum":"$today","nalog_id":"1"}""",
            body("POST /odlazak/create"))
    }

    @Test
    fun tapOnOdlazakUpdatesItsHours() {
        reply("POST /odlazak", "[${odlazak("1", "Hala", "2")}]")
        reply("POST /odlazak/update", "{}")
        val activity = launchOnPage(2)
        waitFor { list(activity, 2).adapter!!.itemCount == 1 }
        row(activity, 2, 0).performClick()
        val dialog = shownDialog(R.id.zavrsi)!!
        waitFor { dialog.text(R.id.teren_ostvareno) == "2" }
        // The date field is hidden when editing, yet the body still sends the odlazak's own datum.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.datum).visibility)
        dialog.type(R.id.administracija_ostvareno, "1")
        dialog.click(R.id.zavrsi)
        waitFor { !dialog.isShowing && "POST /nalog" in paths() }
        assertEquals("""{"token":"tok","odlazak_id":"1","teren_ostvareno":"2","administracija_ostvareno":"1","datum":"01.12.2026"}""",
            body("POST /odlazak/update"))
    }
}
