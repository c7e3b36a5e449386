/*
 * Shows a single choose-file row that opens the system picker for any number of files of any type.
 * When the picker returns, each Uri is copied into the app's cache under its display name. The
 * list of path and name pairs goes to the onPicked callback given to newInstance. The sheet then
 * dismisses whether or not anything was picked.
 */
package com.renvirix.presentation.dialog

import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvirix.R
import java.io.File

/**
 * Lets the user pick files; each is copied into the cache and handed back with its name.
 */
class AddFileBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Set only by newInstance; the default drops the result.
     */
    private var onPicked: (List<PickedFile>) -> Unit = {}

    /**
     * Registered as a property initializer, so registration happens while the fragment is created,
     * before it starts, as registerForActivityResult requires.
     */
    private val picker = registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) onPicked(uris.map(::copyToCache))
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            setText(R.string.choose_file)
            setPadding(PADDING, PADDING, PADDING, PADDING)
            // The wildcard type lets the picker offer files of any kind.
            setOnClickListener { picker.launch("*/*") }
        }

    private fun copyToCache(uri: Uri): PickedFile {
        val resolver = requireContext().contentResolver
        // The name is read from the provider's DISPLAY_NAME column. When the query returns no row,
        // it falls back to the Uri's last path segment.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment.orEmpty()
        val file = File(requireContext().cacheDir, name)
        // Both streams are opened with use, so both are closed once the copy ends.
        resolver.openInputStream(uri)?.use { input -> file.outputStream().use(input::copyTo) }
        return PickedFile(file.path, name)
    }

    data class PickedFile(val path: String, val name: String)

    companion object {
        private const val PADDING = 48

        fun newInstance(onPicked: (List<PickedFile>) -> Unit) = AddFileBottomSheetDialog().apply { this.onPicked = onPicked }
    }
}
