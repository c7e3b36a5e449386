/*
 * A file's path, size and name, parcelable for Bundles.
 */
package com.renvirix.data.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AttachmentFile(
    val filePath: String,
    val fileSize: Long,
    val name: String
) : Parcelable
