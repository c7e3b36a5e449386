/*
 * Offers two choices for a photo: pick a picture from the device, or delete the current one. Both
 * are reported to the Listener passed to newInstance. A picked picture is copied to a new file in
 * the cache and reported as a FileItem holding that path; a cancelled pick reports nothing. Either
 * choice closes the sheet.
 */
package com.renvirix.presentation.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.renvirix.R
import java.io.File

/**
 * Picks a new picture from the device, or asks to delete the present one.
 */
class EditPhotoBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * Set only by newInstance. While it is null, both choices just dismiss the sheet.
     */
    private var listener: Listener? = null

    /**
     * The picked picture is copied into the app's cache, so that it can be read as a file.
     */
    private val pickPicture = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // The current time in milliseconds gives each pick its own file name, so an earlier
            // picked file is not overwritten.
            val file = File(requireContext().cacheDir, "picked_${System.currentTimeMillis()}")
            requireContext().contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            listener?.onPhotoSelected(FileItem(file.path))
        }
        // Runs after a pick and after a cancelled picker alike.
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_edit_photo, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.tv_choose_photo).setOnClickListener { pickPicture.launch("image/*") }
        view.findViewById<View>(R.id.tv_delete_photo).setOnClickListener {
            listener?.onDeleteClicked()
            dismiss()
        }
    }

    interface Listener {
        fun onPhotoSelected(photo: FileItem)
        fun onDeleteClicked()
    }

    class FileItem(val path: String)

    companion object {
        /**
         * Returned as DialogFragment, so callers see only what they need to show it.
         */
        fun newInstance(listener: Listener): DialogFragment = EditPhotoBottomSheetDialog().also { it.listener = listener }
    }
}
