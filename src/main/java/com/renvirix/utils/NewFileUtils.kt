/*
 * Copies an existing file into the shared Downloads collection through the MediaStore, under a
 * sub-folder of Downloads, and guesses MIME types from file names. saveFile reports failure as
 * false rather than throwing: a null path, a refused insert or a failed stream all end the
 * runCatching block early.
 */
package com.renvirix.utils

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import java.io.File
import java.net.URLConnection

/**
 * Saving files into the public downloads folder through the MediaStore (Android 10 on), and file
 * types.
 */
object NewFileUtils {

    /**
     * Sub-folder of Downloads that every saved file goes into.
     */
    const val FOLDER = "ExampleApp"

    @RequiresApi(Build.VERSION_CODES.Q)
    fun saveFile(context: Context, filePath: String?, fileName: String?): Boolean = runCatching {
        // A null path throws here, and runCatching turns that into a false result.
        val file = File(filePath!!)
        val values = ContentValues().apply {
            // With no given name, the source file's own name is shown, so "/x/report.pdf" is saved
            // as "report.pdf".
            put(MediaStore.Downloads.DISPLAY_NAME, fileName ?: file.name)
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + FOLDER)
        }
        val resolver = context.contentResolver
        // insert can return null; the !! then throws and saveFile returns false.
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)!!
        resolver.openOutputStream(uri)!!.use { output -> file.inputStream().use { it.copyTo(output) } }
    }.isSuccess

    fun guessContentTypeFromName(name: String): String? = URLConnection.guessContentTypeFromName(name)

    /**
     * A name whose type cannot be guessed gives null, which compares unequal to true, so it counts
     * as not an image.
     */
    fun isFileImage(path: String) = guessContentTypeFromName(path)?.startsWith("image") == true
}
