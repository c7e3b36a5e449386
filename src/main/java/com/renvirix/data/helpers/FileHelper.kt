package com.renvirix.data.helpers

import android.content.Context
import android.graphics.Bitmap
import java.io.File

/**
 * Files the app keeps: a message's signature as a PNG under the app's files.
 */
class FileHelper(private val context: Context) {

    fun saveSignatureMessage(messageId: String, bitmap: Bitmap): File =
        File(File(context.filesDir, "signatures").apply { mkdirs() }, "$messageId.png").also { file ->
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
}
