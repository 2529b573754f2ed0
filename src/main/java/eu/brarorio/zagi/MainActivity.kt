/*
 * Hosts a tabbed pager of fragments and a set of dialogs through which the user signs in, views
 * and fills a nalog, finalizes it, and records odlazak entries. onCreate builds the five dialogs
 * first and only then calls setListeners, which reaches into each dialog's custom view to wire its
 * buttons. The nalog and odlazak shown come from App.get().getNalog() and App.get().getOdlazak(),
 * and each save, create or finalize request goes through App.get().api with App.get().token. After
 * a response, dohvatiPodatke reloads every NalogFragment and OdlazakFragment found by
 * recursiveGetFragments, while actionOdlazakStatus decides whether the odlazak dialog creates or
 * updates an entry.
 */
package eu.brarorio.zagi

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions

import eu.brarorio.zagi.api.response.NalogOtkucajBody
import eu.brarorio.zagi.api.response.NalogUpdateBody
import eu.brarorio.zagi.api.response.OdlazakCreateBody
import eu.brarorio.zagi.api.response.OdlazakUpdateBody
import eu.brarorio.zagi.api.response.SignInBody
import eu.brarorio.zagi.api.response.UserBody
import eu.brarorio.zagi.api.response.VrstaMjerenjaBody
import eu.brarorio.zagi.tools.App
import eu.brarorio.zagi.ui.main.NalogFragment
import eu.brarorio.zagi.ui.main.OdlazakFragment
import eu.brarorio.zagi.ui.main.SectionsPagerAdapter

import java.text.SimpleDateFormat
import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    /**
     * Holds the "token" key written by signin; assigned in onCreate before any sign-in can run.
     */
    private lateinit var sharedPref: SharedPreferences
    /**
     * Login bottom sheet. Like the other dialogs, it is assigned in onCreate, and reading it
     * before that throws because it is lateinit.
     */
    private lateinit var dialog: MaterialDialog
    private lateinit var dialogDetails: MaterialDialog
    private lateinit var dialogFill: MaterialDialog
    private lateinit var dialogFinalize: MaterialDialog
    private lateinit var dialogOdlazak: MaterialDialog

    /**
     * Set by showOdlazak and read by the odlazak dialog's finish button: a value below 2 creates a
     * new odlazak, and 2 or more updates the current one. The default of 1 means "create".
     */
    var actionOdlazakStatus = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)
        val viewPager: ViewPager = findViewById(R.id.view_pager)
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tabs)
        tabs.setupWithViewPager(viewPager)
        val login: ImageView = findViewById(R.id.login)
        // The lambda reads dialog only when clicked, so assigning dialog a few lines below still
        // works.
        login.setOnClickListener {
            dialog.show()
        }
        val fab: FloatingActionButton = findViewById(R.id.fab)

        sharedPref = getSharedPreferences("default", Context.MODE_PRIVATE)

        dialog = MaterialDialog(this, BottomSheet()).customView(R.layout.dialog_login)
        dialogDetails = MaterialDialog(this, BottomSheet()).customView(R.layout.dialog_details)
        dialogFill = MaterialDialog(this).customView(R.layout.dialog_fill)
        dialogOdlazak = MaterialDialog(this).customView(R.layout.dialog_odlazak)
        dialogFinalize = MaterialDialog(this).customView(R.layout.dialog_finalize)

        fab.setOnClickListener {
            dohvatiPodatke()
        }

        // Must run after all five dialogs are assigned, since every listener is attached to a view
        // fetched from one of them.
        setListeners()

    }

    /**
     * Calls getData on every NalogFragment and OdlazakFragment in the fragment tree, including
     * nested ones. The toast is shown as soon as the loop ends, whatever getData did.
     */
    fun dohvatiPodatke() {
        // dohvatiti podatke iz odgovarajućeg fragmenta
        val topFragments = supportFragmentManager.fragments
        val fragments = recursiveGetFragments(topFragments)
        for (fragment in fragments) {
            if (fragment is NalogFragment) {
                fragment.getData(this)
            }
            if (fragment is OdlazakFragment) {
                fragment.getData(this)
            }
        }
        Toast.makeText(this, "Uspješno osvježeno!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Attaches the button and show listeners of all dialogs once. The show listeners refill fields
     * from App.get() every time a dialog opens, so the dialogs can be reused for different
     * records.
     */
    fun setListeners() {

        // dialog for details of Nalog
        dialogDetails.getCustomView().findViewById<Button>(R.id.odustani).setOnClickListener {
            dialogDetails.hide()
        }

        dialogDetails.getCustomView().findViewById<Button>(R.id.popuni).setOnClickListener {
            dialogDetails.hide()
            dialogFill.show()
        }

        // dialog for login
        dialog.getCustomView().findViewById<AppCompatButton>(R.id.prijava).setOnClickListener {
            // Field values are read at click time, not when the listener is set.
            signinWithPermissions(dialog.getCustomView().findViewById<EditText>(R.id.username).text.toString(),
                dialog.getCustomView().findViewById<EditText>(R.id.password).text.toString())
        }

        // dialogFill for filling the Nalog
        dialogFill.getCustomView().findViewById<AppCompatButton>(R.id.odustani).setOnClickListener {
            dialogFill.cancel()
        }

        dialogFill.getCustomView().findViewById<AppCompatButton>(R.id.spremi).setOnClickListener {
            // The string flag sent as realiziraj: "0" for the save button, "1" for the realiziraj
            // button.
            spremiNalog("0")
        }

        dialogFill.getCustomView().findViewById<AppCompatButton>(R.id.realiziraj).setOnClickListener {
            spremiNalog("1")
        }

        dialogFill.setOnShowListener {
            val nalog = App.get().getNalog()
            dialogFill.getCustomView().findViewById<TextView>(R.id.naziv).setText(nalog.oznaka)
            dialogFill.getCustomView().findViewById<EditText>(R.id.opm).setText(nalog.osobe_prisutne_mjerenju)
            dialogFill.getCustomView().findViewById<EditText>(R.id.gorivo).setText(nalog.utrosak_goriva)
            dialogFill.getCustomView().findViewById<EditText>(R.id.primjedbe).setText(nalog.primjedbe)
            dialogFill.getCustomView().findViewById<EditText>(R.id.rekapitulacija).setText(nalog.rekapitulacija)
        }

        // dialog for Otkucaj nalog
        dialogFinalize.getCustomView().findViewById<AppCompatButton>(R.id.odustani).setOnClickListener {
            dialogFinalize.cancel()
        }

        dialogFinalize.getCustomView().findViewById<AppCompatButton>(R.id.otkucaj).setOnClickListener {
            otkucajNalog()
        }

        dialogFinalize.setOnShowListener {
            dialogFinalize.getCustomView().findViewById<TextView>(R.id.naziv).setText(App.get().getNalog().oznaka)
        }

        // dialog for spremanje odlazaka
        dialogOdlazak.getCustomView().findViewById<AppCompatButton>(R.id.zavrsi).setOnClickListener {

            // Rejects the entry only when both hour fields are empty; one filled field is enough.
            if (dialogOdlazak.getCustomView().findViewById<EditText>(R.id.teren_ostvareno).text.toString() == "" &&
            dialogOdlazak.getCustomView().findViewById<EditText>(R.id.administracija_ostvareno).text.toString() == "") {
                Toast.makeText(this, "Morate unijeti bar teren ili ured.", Toast.LENGTH_SHORT).show()
            } else {

                // Example: after showOdlazak(1) this calls noviOdlazak; after showOdlazak(2) it
                // calls spremiOdlazak. Zero or negative values also create.
                if (actionOdlazakStatus < 2) {
                    noviOdlazak()
                } else {
                    spremiOdlazak()
                }

                // noviOdlazak and spremiOdlazak read these fields while building the request body,
                // before this clearing runs, so the request keeps the typed values.
                dialogOdlazak.getCustomView().findViewById<EditText>(R.id.teren_ostvareno).setText("")
                dialogOdlazak.getCustomView().findViewById<EditText>(R.id.administracija_ostvareno).setText("")
            }

        }

        // Runs after showOdlazak has prepared the date, so the hour fields always end up with
        // App.get().getOdlazak() values, whatever showOdlazak set for them.
        dialogOdlazak.setOnShowListener {
            val odlazak = App.get().getOdlazak()
            dialogOdlazak.getCustomView().findViewById<EditText>(R.id.teren_ostvareno).setText(odlazak.teren_ostvareno)
            dialogOdlazak.getCustomView().findViewById<EditText>(R.id.administracija_ostvareno).setText(odlazak.administracija_ostvareno)
            dialogOdlazak.getCustomView().findViewById<TextView>(R.id.naziv).text=odlazak.objekt+" - "+odlazak.datum
            dialogOdlazak.getCustomView().findViewById<EditText>(R.id.teren_ostvareno).hint="Sati na terenu"
            dialogOdlazak.getCustomView().findViewById<EditText>(R.id.administracija_ostvareno).hint="Sati u uredu"
        }

    }

    fun show() {
        dialog.show()
    }

    /**
     * A nalog with status "realiziran" opens the finalize dialog. Any other status opens the
     * details dialog, filled from the nalog, and then asynchronously replaces vrste_mjerenja with
     * the merged list from the API.
     */
    fun showDetails() {
        val nalog = App.get().getNalog()
        if (nalog.status == "realiziran") {
            dialogFinalize.show()
        } else {
            dialogDetails.show()
            dialogDetails.getCustomView().findViewById<TextView>(R.id.narucitelj).setText(nalog.narucitelj)
            dialogDetails.getCustomView().findViewById<TextView>(R.id.kontakt_osoba).setText(nalog.kontakt_osoba)
            dialogDetails.getCustomView().findViewById<TextView>(R.id.telefon).setText(nalog.telefon)
            dialogDetails.getCustomView().findViewById<TextView>(R.id.grad).setText(nalog.grad)
            dialogDetails.getCustomView().findViewById<TextView>(R.id.vrste_mjerenja).setText(nalog.vrste_mjerenja)
            dialogDetails.getCustomView().findViewById<TextView>(R.id.napomena).setText(nalog.napomena)

            // When api is null no call is made, and the text stays as set from the nalog.
            val call = App.get().api?.vrsta_mjerenja(nalog.id)
            call?.enqueue(object: Callback<List<VrstaMjerenjaBody>> {
                override fun onFailure(call: Call<List<VrstaMjerenjaBody>>, t: Throwable) {}
                override fun onResponse(
                    call: Call<List<VrstaMjerenjaBody>>,
                    response: Response<List<VrstaMjerenjaBody>>
                ) {
                    // An error response has a null body and leaves the nalog's list shown.
                    response.body()?.let { dialogDetails.getCustomView().findViewById<TextView>(R.id.vrste_mjerenja).setText(App.get().mergeVrsteMjerenja(it)) }
                }
            })

        }
    }

    /**
     * Only status "izdan" opens the fill dialog. Every other status, "realiziran" included, goes
     * to the finalize dialog.
     */
    fun showFill() {
        // samo izdan nalog se moze popunjavati
        val nalog = App.get().getNalog()
        if (nalog.status == "izdan") {
            dialogFill.show()
        } else {
            dialogFinalize.show()
        }
    }

    /**
     * Status 1 shows an editable date field prefilled with today. Any other status hides the date
     * field but still fills it with the odlazak's date, because noviOdlazak and spremiOdlazak read
     * it from the field.
     */
    fun showOdlazak(status: Int) {
        actionOdlazakStatus = status
        if (status == 1) {
            // prvi odlazak
            dialogOdlazak.getCustomView().findViewById<EditText>(R.id.datum).visibility = View.VISIBLE
            dialogOdlazak.getCustomView().findViewById<EditText>(R.id.datum).setText(getCurrentDate())
        } else {
            val odlazak = App.get().getOdlazak()
            dialogOdlazak.getCustomView().findViewById<EditText>(R.id.datum).visibility = View.GONE
            dialogOdlazak.getCustomView().findViewById<EditText>(R.id.datum).setText(odlazak.datum)
            dialogOdlazak.getCustomView().findViewById<EditText>(R.id.teren_ostvareno).setText(odlazak.teren_ostvareno)
            dialogOdlazak.getCustomView().findViewById<EditText>(R.id.administracija_ostvareno).setText(odlazak.administracija_ostvareno)
        }
        dialogOdlazak.show()
    }

    /**
     * Formats as two-digit day, two-digit month and four-digit year separated by dots, using the
     * default locale and time zone.
     */
    fun getCurrentDate(): String {
        return SimpleDateFormat("dd.MM.yyyy").format(Date())
    }

    /**
     * Sends the four fill-dialog fields for the current nalog. Retrofit calls onResponse for any
     * HTTP status, so the dialog closes and data reloads even when the server rejects the update.
     * Network errors reach onFailure, which leaves the dialog open.
     */
    fun spremiNalog(realiziraj: String) {
        val opm = dialogFill.getCustomView().findViewById<EditText>(R.id.opm).text.toString()
        val gorivo = dialogFill.getCustomView().findViewById<EditText>(R.id.gorivo).text.toString()
        val primjedbe = dialogFill.getCustomView().findViewById<EditText>(R.id.primjedbe).text.toString()
        val rekap = dialogFill.getCustomView().findViewById<EditText>(R.id.rekapitulacija).text.toString()

        val nalog = NalogUpdateBody(App.get().token!!, App.get().getNalog().id, realiziraj, opm, gorivo, primjedbe, rekap)
        val call = App.get().api?.spremi_nalog(nalog)
        call?.enqueue(object: Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {}
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                dialogFill.hide()
                dohvatiPodatke()
            }
        })

    }

    /**
     * Updates the odlazak from App.get().getOdlazak() with the dialog's hours and date. Like
     * spremiNalog, it closes and reloads on any HTTP response.
     */
    fun spremiOdlazak() {
        val odl = OdlazakUpdateBody(App.get().token!!, App.get().getOdlazak().id,
                                    dialogOdlazak.getCustomView().findViewById<EditText>(R.id.teren_ostvareno).text.toString(),
                                    dialogOdlazak.getCustomView().findViewById<EditText>(R.id.administracija_ostvareno).text.toString(),
                                    dialogOdlazak.getCustomView().findViewById<EditText>(R.id.datum).text.toString())
        val call = App.get().api?.spremi_odlazak(odl)
        call?.enqueue(object: Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {}
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                dialogOdlazak.hide()
                dohvatiPodatke()
            }
        })
    }

    /**
     * Creates an odlazak tied to the current nalog's id, with the hours and the date taken from
     * the dialog fields.
     */
    fun noviOdlazak() {
        val odl = OdlazakCreateBody(App.get().token!!,
                dialogOdlazak.getCustomView().findViewById<EditText>(R.id.teren_ostvareno).text.toString(),
                dialogOdlazak.getCustomView().findViewById<EditText>(R.id.administracija_ostvareno).text.toString(),
                dialogOdlazak.getCustomView().findViewById<EditText>(R.id.datum).text.toString(),
                App.get().getNalog().id)

        val call = App.get().api?.novi_odlazak(odl)
        call?.enqueue(object: Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {}
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                dialogOdlazak.hide()
                dohvatiPodatke()
            }
        })
    }

    /**
     * Finalizes the current nalog. Status 488 shows a warning and closes the dialog without
     * reloading. Any other status closes the dialog and reloads the fragments.
     */
    fun otkucajNalog() {
        val call = App.get().api?.otkucaj_nalog(NalogOtkucajBody(App.get().token!!, App.get().getNalog().id))
        call?.enqueue(object: Callback<Void> {
            override fun onFailure(call: Call<Void>, t: Throwable) {}
            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.code() == 488) {
                    Toast.makeText(this@MainActivity, "Ovaj nalog ima radnih naloga koji nisu popunjeni ili nema ni jedan nalog dodan!", Toast.LENGTH_SHORT).show()
                    dialogFinalize.hide()
                } else {
                    dialogFinalize.hide()
                    dohvatiPodatke()
                }
            }
        })
    }

    /**
     * Wraps signin in the quickpermissions runWithPermissions helper for INTERNET, so signin runs
     * inside the block the helper executes once the permission is held.
     */
    fun signinWithPermissions(username: String, password : String) = runWithPermissions(Manifest.permission.INTERNET) {
        signin(username, password)
    }

    /**
     * The fragment list is captured before the request, so the callback works on the fragments
     * that existed at click time. Code 200 stores the first returned user's token and reloads only
     * NalogFragments. Any other code clears their lists and stores "-1" as the token.
     */
    private fun signin(username: String, password: String) {
        val signInInfo = SignInBody(username, password)

        // dohvatiti podatke iz odgovarajućeg fragmenta
        var topFragments = supportFragmentManager.fragments
        var fragments = recursiveGetFragments(topFragments)

        val call = App.get().api?.signin(signInInfo)
        call?.enqueue(object: Callback<List<UserBody>> {
            // Network or conversion errors show the throwable's message and leave the stored token
            // unchanged.
            override fun onFailure(call: Call<List<UserBody>>, t: Throwable) {
                Toast.makeText(this@MainActivity, t.message, Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<List<UserBody>>, response: Response<List<UserBody>>) {
                if (response.code() == 200) {
                    val editor = sharedPref.edit()
                    editor.putString("token", response.body()?.get(0)?.token)
                    editor.apply()
                    Toast.makeText(this@MainActivity, "Uspješna prijava!", Toast.LENGTH_SHORT).show()

                    for (fragment in fragments) {
                        if (fragment is NalogFragment) {
                            fragment.getData(this@MainActivity)
                        }
                    }
                    // The login sheet closes only on success, so after a failure the user can
                    // retry with the entered values still present.
                    dialog.hide()
                } else {
                    // clear the fragments
                    for (fragment in fragments) {
                        if (fragment is NalogFragment) {
                            fragment.clearList()
                        }
                    }

                    val editor = sharedPref.edit()
                    editor.putString("token", "-1")
                    editor.apply()
                    Toast.makeText(this@MainActivity, "Neuspješna prijava! Provjerite kor. ime i lozinku.", Toast.LENGTH_LONG).show()
                }
            }
        })
    }


    /**
     * Returns the given fragments followed by the descendants of each visible one. A hidden
     * fragment is kept, but its children are skipped. Example: for [A visible with child C, B
     * hidden with child D] the result is [A, B, C].
     */
    fun recursiveGetFragments(parents: List<Fragment>): List<Fragment> {
        var result = parents.toMutableList()

        for (root in parents) {
            if (root.isVisible) {
                // Recursion stops at fragments with no children, since an empty list adds nothing.
                result.addAll(recursiveGetFragments(root.childFragmentManager.fragments))
            }
        }

        return result
    }
}
