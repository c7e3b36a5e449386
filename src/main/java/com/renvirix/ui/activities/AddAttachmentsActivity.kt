/*
 * Opens the system file picker for any type on first creation and copies each picked file into an
 * "attachments" folder in the cache. It then returns the attachments from the incoming intent with
 * the new ones appended. The picker callback sets the result and finishes the screen, both when
 * nothing is picked and when something is.
 */
package com.renvirix.ui.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.activity.result.contract.ActivityResultContracts
import com.renvirix.data.entities.AttachmentFile
import java.io.File

/**
 * Adds files picked on the device to a message's attachments ("EXTRA_ATTACHMENTS" in and out):
 * each picked file is copied into the app's cache.
 */
open class AddAttachmentsActivity : BaseActivity() {

    /**
     * Registered while the field initialises, before the activity starts, which the Activity
     * Result API requires.
     */
    private val pickFiles = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNullOrEmpty()) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            @Suppress("UNCHECKED_CAST")
            val before = intent.getSerializableExtra(EXTRA_ATTACHMENTS) as? ArrayList<AttachmentFile> ?: arrayListOf()
            // Order is kept: two earlier files and three picked ones give five, with the picked
            // ones last.
            setResult(Activity.RESULT_OK, Intent().putParcelableArrayListExtra(EXTRA_ATTACHMENTS, ArrayList(before + uris.map(::copy))))
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Launches only on first creation, so recreating the screen does not open a second picker;
        // the result still comes to the registered callback.
        if (savedInstanceState == null) pickFiles.launch("*/*")
    }

    private fun copy(uri: Uri): AttachmentFile {
        // The name comes from the display-name column, else from the URI's last path segment, else
        // is "file".
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "file"
        // Picks with the same name map to the same cache file, so the later copy replaces the
        // earlier one.
        val file = File(File(cacheDir, "attachments").apply { mkdirs() }, name)
        // If no stream opens, nothing is copied and the length below is that of any file already
        // at the path, or 0.
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use(input::copyTo) }
        return AttachmentFile(file.path, file.length(), name)
    }

    companion object {
        const val EXTRA_ATTACHMENTS = "EXTRA_ATTACHMENTS"
    }
}
