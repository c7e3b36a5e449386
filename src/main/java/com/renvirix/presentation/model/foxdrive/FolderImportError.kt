/*
 * Pairs a folder name with its error message; @Parcelize generates the Parcelable implementation.
 */
package com.renvirix.presentation.model.foxdrive

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class FolderImportError(
    val folderName: String,
    val errorMessage: String
) : Parcelable
