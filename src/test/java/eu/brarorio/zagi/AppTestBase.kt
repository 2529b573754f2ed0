/*
 * Base for Robolectric tests that drive MainActivity against one MockWebServer per JVM. The
 * server's URL reaches the app through the zagi.url system property, set when the server starts.
 * Before each test a new dispatcher records every request and answers from this instance's replies
 * map, keyed as "METHOD /path". Tests register replies, optionally store a token, then launch and
 * let waitFor run the main looper so Retrofit callbacks are delivered. They then inspect views,
 * dialogs and the recorded requests through the helpers.
 */
package eu.brarorio.zagi

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Runs MainActivity as the manifest starts it against replies that each test serves itself, on
 * this machine, through the zagi.url setting.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {

    /** Replies by "METHOD /path"; anything else gets 404. */
    val replies = HashMap<String, MockResponse>()
    /**
     * The server's own threads add to this list while the test thread reads it, so it needs a
     * concurrent list.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    @Before
    fun serve() {
        // The dispatcher is replaced for every test so it points at the current instance's replies
        // and requests. JUnit creates a new instance for each test, so both start empty.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // The path includes any query string, so "GET /a?x=1" does not match a "GET /a"
                // reply.
                return replies["${request.method} ${request.path}"] ?: MockResponse().setResponseCode(404)
            }
        }
    }

    fun reply(route: String, json: String, code: Int = 200) {
        // Registering a route again overwrites it, so a test can change the answer halfway
        // through.
        replies[route] = MockResponse().setResponseCode(code).setBody(json)
    }

    fun signedIn() {
        // commit() writes synchronously, so the token is stored before launch() creates the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("default", Context.MODE_PRIVATE)
            .edit().putString("token", "tok").commit()
    }

    fun launch(): MainActivity {
        // Granting INTERNET lets a runWithPermissions check call its callback directly instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        // setup() drives the activity through create, start and resume. waitFor { true } then
        // idles at least seven rounds so the first replies arrive.
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { waitFor { true } }
    }

    /** Runs the main looper until [done] holds, for a few seconds at most. */
    fun waitFor(done: () -> Boolean) {
        // Each round sleeps 10 ms of real time so server threads can answer, then advances the
        // main looper by 50 ms. Even when done() holds at once, the method returns only after the
        // seventh round (it == 6). After 100 rounds it asserts.
        repeat(100) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done() && it > 5) return
        }
        assertTrue("condition not met in time", done())
    }

    fun paths(): List<String> = requests.map { "${it.method} ${it.path}" }

    /**
     * The last shown dialog containing viewId is returned, so a view id alone picks out a dialog.
     */
    fun shownDialog(viewId: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(viewId) != null }

    /**
     * The tag follows FragmentPagerAdapter's naming with its default item id, the position. Only
     * pages the ViewPager has already created can be found.
     */
    fun list(activity: MainActivity, page: Int): RecyclerView =
        activity.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:$page")!!
            .requireView().findViewById(R.id.fragmentListView)

    /**
     * The !! fails if the row at that position has not been laid out.
     */
    fun row(activity: MainActivity, page: Int, position: Int): View =
        list(activity, page).findViewHolderForAdapterPosition(position)!!.itemView

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Dialog.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Takes the latest request for that route. clone() reads a copy, so the same body can be read
     * again.
     */
    fun body(path: String): String = requests.last { "${it.method} ${it.path}" == path }.body.clone().readUtf8()

    /**
     * Every field is derived from id, so for id "1" the oznaka is "N-1" and created_at is
     * "2026-12-01".
     */
    fun nalog(id: String, status: String, narucitelj: String = "Narucitelj $id", adresa: String = "Ulica $id") =
        """{"id":"$id","oznaka":"N-$id","objekt":"Objekt $id","telefon":"01 $id","status":"$status",""" +
            """"kontakt_osoba":"Osoba $id","created_at":"2026-12-0$id","grad":"Grad $id","adresa":"$adresa",""" +
            """"narucitelj":"$narucitelj","ostala_mjerenja":"","osobe_prisutne_mjerenju":"opm $id",""" +
            """"utrosak_goriva":"g $id","primjedbe":"p $id","rekapitulacija":"r $id","vrste_mjerenja":"V$id","napomena":"Nap $id"}"""

    companion object {
        /**
         * The server is created lazily, so its first use starts it and sets zagi.url before any
         * activity reads it.
         */
        val server by lazy {
            MockWebServer().apply {
                start()
                System.setProperty("zagi.url", url("/").toString())
            }
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Touching server here forces the lazy start before the first test runs.
            server.url("/")
        }
    }
}
