/*
 * Stand-in for DCloud's UTSAndroid (io.dcloud.uts, served by no registry): the host's activity and
 * its system permission requests. The host sets its activity and hands each permission result to
 * onRequestPermissionsResult.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object UTSAndroid {
    const val REQUEST_CODE = 0x5455

    private var uniActivity: Activity? = null

    private var pending: Pair<(Boolean, UTSArray<String>) -> Unit, (Boolean, UTSArray<String>) -> Unit>? = null

    fun getUniActivity(): Activity? = uniActivity

    /** The host tells which activity it runs. */
    @JvmStatic
    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }

    fun checkSystemPermissionGranted(context: Activity, permissions: UTSArray<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * When the result comes: some granted, success(allGranted, granted); none granted,
     * failure(doNotAskAgain, granted), doNotAskAgain when no denied permission wants a rationale.
     */
    fun requestSystemPermission(
        context: Activity,
        permissions: UTSArray<String>,
        success: (Boolean, UTSArray<String>) -> Unit,
        failure: (Boolean, UTSArray<String>) -> Unit,
    ) {
        pending = Pair(success, failure)
        ActivityCompat.requestPermissions(context, permissions.toTypedArray(), REQUEST_CODE)
    }

    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val callbacks = pending
        if (requestCode != REQUEST_CODE || callbacks == null) {
            return
        }
        pending = null
        val granted = UTSArray<String>()
        val denied = ArrayList<String>()
        permissions.forEachIndexed { i, permission ->
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) granted.add(permission) else denied.add(permission)
        }
        if (granted.isNotEmpty()) {
            callbacks.first(denied.isEmpty(), granted)
        } else {
            val doNotAskAgain = denied.none { ActivityCompat.shouldShowRequestPermissionRationale(uniActivity!!, it) }
            callbacks.second(doNotAskAgain, granted)
        }
    }

    fun gotoSystemPermissionActivity(context: Activity, permissions: UTSArray<String>) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", context.packageName, null)
        context.startActivity(intent)
    }
}
