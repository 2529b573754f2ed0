package eu.brarorio.zagi

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Gravity

import java.io.File

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Starts the app as Android does (the manifest's App, then the launcher activity), waits a few
 * seconds for the backend's first replies, writes a PNG of the screen to target/screen.png and
 * prints the last toast.
 * Not a test: surefire's default run leaves it out; the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        // The manifest decides the launcher activity; the !! fails if none is declared.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() runs create, start and resume, so the window has a size to draw.
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        // 30 rounds of 100 ms give the backend about three seconds for its first replies.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(100)
        }
        val window = activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        window.draw(canvas)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            val view = dialog.window!!.decorView
            // A dialog with bottom gravity is drawn at the bottom edge; any other dialog is
            // centred.
            val bottom = dialog.window!!.attributes.gravity and Gravity.VERTICAL_GRAVITY_MASK == Gravity.BOTTOM
            // Translucent black over the activity, like the dim behind a shown dialog.
            canvas.drawColor(0x66000000)
            canvas.translate((bitmap.width - view.width) / 2f, if (bottom) (bitmap.height - view.height).toFloat() else (bitmap.height - view.height) / 2f)
            view.draw(canvas)
        }
        // The path is relative to the working directory of the run.
        val file = File("target/screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $file")
        println("Last toast: ${ShadowToast.getTextOfLatestToast()}")
    }
}
