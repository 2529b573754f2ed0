/*
 * Shows the details screen and, in onCreate, loads the private "default" preferences and prepares
 * a bottom-sheet dialog built from the login layout; the button's click handler has an empty body.
 */
package eu.brarorio.zagi

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.google.android.material.floatingactionbutton.FloatingActionButton

class DetailsActivity : AppCompatActivity() {


    /**
     * Both lateinit fields are set only in onCreate, so touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sharedPref: SharedPreferences
    private lateinit var dialog: MaterialDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        val fab: FloatingActionButton = findViewById(R.id.fab)
        sharedPref = getSharedPreferences("default", Context.MODE_PRIVATE)
        dialog = MaterialDialog(this, BottomSheet()).customView(R.layout.dialog_login)

        fab.setOnClickListener { }



    }
}
