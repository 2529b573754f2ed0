// Stand-in for QuickPermissions-Kotlin, which no registry here serves: only the call the app makes.
package com.livinglifetechway.quickpermissions_kotlin

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Runs [callback] when every permission is granted; otherwise asks Android for the missing ones.
 */
fun Activity.runWithPermissions(vararg permissions: String, callback: () -> Unit) {
    val missing = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
    if (missing.isEmpty()) {
        callback()
    } else {
        // The callback never runs after the user grants here, unlike QuickPermissions, which runs
        // it once permissions are granted.
        ActivityCompat.requestPermissions(this, missing.toTypedArray(), 0)
    }
}
