/*
 * Helpers that read services and resources through a Context. One reports whether the active
 * network offers internet, one loads colours or drawables the same way on every API level, and one
 * hands a file download to the system download manager. None of them keeps any state between
 * calls.
 */
package com.renvirix.common.extension

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.renvirix.presentation.model.foxdrive.DownloadInfo

/**
 * True when the device has a network connection.
 */
fun Context.getConnectivityStatus(): Boolean {
    // When either lookup yields nothing, the answer is false rather than an error, so with no
    // active network the status is simply "offline".
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
    // This only checks that the network claims internet access. A captive portal without
    // validation still counts as connected.
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

fun Context.color(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

fun Context.drawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(this, id)

/**
 * Downloads a file with the system's download manager into the Downloads folder.
 */
fun Activity.downloadFile(filename: String, url: String, headers: List<DownloadInfo.Header>) {
    // The same filename serves as the notification title and as the saved file's name in
    // Downloads. The notification stays after completion.
    val request = DownloadManager.Request(Uri.parse(url))
        .setTitle(filename)
        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename)
    // Headers go on the request before it is enqueued. Each one is sent with the download request,
    // for example an authorization header.
    headers.forEach { request.addRequestHeader(it.header, it.value) }
    (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
}
