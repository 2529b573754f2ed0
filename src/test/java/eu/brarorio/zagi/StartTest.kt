/*
 * Checks that MainActivity shows four tabs in TAB_TITLES order and that the login icon opens the
 * login dialog. It also checks that DetailsActivity starts with its floating button visible.
 */
package eu.brarorio.zagi

import android.view.View

import com.google.android.material.tabs.TabLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class StartTest : AppTestBase() {

    @Test
    fun mainActivityShowsFourTabsAndLoginIconOpensLogin() {
        // A 200 reply with an empty list keeps the login dialog from opening by itself.
        reply("POST /nalog", "[]")
        val activity = launch()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Izdani", "Realizirani", "Odlasci", "Završeni odlasci"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertNull(shownDialog(R.id.prijava))
        activity.findViewById<View>(R.id.login).performClick()
        assertNotNull(shownDialog(R.id.prijava))
    }

    @Test
    fun detailsActivityStartsWithFab() {
        // DetailsActivity is built directly, without launch(), so no permission grant or looper
        // waiting happens.
        val activity = Robolectric.buildActivity(DetailsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.fab).visibility)
    }
}
