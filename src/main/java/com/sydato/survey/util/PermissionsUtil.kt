/*
 * Checks and requests the image-reading and camera permissions. Each request carries its own code,
 * and the activity's onRequestPermissionsResult passes the grant results back to
 * requestedPermissionGranted. Which image permission is used depends on the Android version, and
 * both the check and the request read it from readImagesPermission, so they always ask about the
 * same permission.
 */
package com.sydato.survey.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * The permissions the photo question needs: reading the picked images and the camera.
 */
object PermissionsUtil {
    /**
     * These codes tell the two answers apart in onRequestPermissionsResult.
     */
    const val REQUEST_READ_STORAGE = 2001
    const val REQUEST_CAMERA = 2002

    /** Android 13 split reading images out of the storage permission. */
    private val readImagesPermission: String
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE

    @JvmStatic
    fun hasReadStoragePermission(context: Context): Boolean = isGranted(context, readImagesPermission)

    @JvmStatic
    fun hasCameraPermission(context: Context): Boolean = isGranted(context, Manifest.permission.CAMERA)

    /**
     * Returns at once; the answer arrives later in the activity's onRequestPermissionsResult with
     * REQUEST_READ_STORAGE.
     */
    @JvmStatic
    fun showReadExternalStoragePermission(activity: Activity) =
        ActivityCompat.requestPermissions(activity, arrayOf(readImagesPermission), REQUEST_READ_STORAGE)

    /**
     * The answer to this request arrives under REQUEST_CAMERA.
     */
    @JvmStatic
    fun showCameraRequest(activity: Activity) =
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)

    /**
     * @return true when every permission asked for was granted.
     */
    @JvmStatic
    fun requestedPermissionGranted(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /**
     * Compares the result with PERMISSION_GRANTED, so a denied permission gives false.
     */
    private fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
