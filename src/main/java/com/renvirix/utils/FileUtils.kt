/*
 * Copies a file into an app folder under the public downloads directory and formats byte counts
 * with the platform's short file size format.
 */
package com.renvirix.utils

import android.content.Context
import android.os.Environment
import android.text.format.Formatter
import java.io.File

/**
 * Saving files into the public downloads folder before Android 10, and file sizes for people.
 */
object FileUtils {

    fun saveFile(context: Context?, filePath: String?, fileName: String?): Boolean = runCatching {
        val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), NewFileUtils.FOLDER)
        // runCatching turns any failure, such as a null path, a missing source or a failed copy,
        // into false; an existing target is overwritten and a null name keeps the source's name.
        File(filePath!!).copyTo(File(folder.apply { mkdirs() }, fileName ?: File(filePath).name), overwrite = true)
    }.isSuccess

    fun saveFile(context: Context, filePath: String?): Boolean = saveFile(context, filePath, null)

    fun formatSize(context: Context, size: Long): String = Formatter.formatShortFileSize(context, size)
}
