/*
 * Bundles a URL, filename and header name/value pairs, all compared by value.
 */
package com.renvirix.presentation.model.foxdrive

data class DownloadInfo(
    val url: String,
    val headers: List<Header>,
    val filename: String
) {
    data class Header(
        val header: String,
        val value: String
    )
}
