/*
 * Shows a name field and a save button under a toolbar titled for creating or renaming. Without an
 * item id, save creates a folder with the trimmed name inside the parent from the intent, which
 * may be null; with an id it renames that item. Success closes the screen; any other result keeps
 * it open and shows the server error dialog.
 */
package com.renvirix.presentation.screen.foxdrive.folder.edit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.domain.foxdrive.CreateFoxDriveFolderUseCase
import com.renvirix.domain.foxdrive.RenameFoxDriveItemUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.base.activity.LocalizationActivity
import com.renvirix.presentation.screen.foxdrive.folder.simpleScreen
import com.renvirix.utils.DialogUtils
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * Names a drive item: a new folder in the parent folder when there is no item id, else the item's new name.
 */
class EditFolderFoxDriveActivity : LocalizationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent.getStringExtra(EXTRA_ID)
        val name = EditText(this).apply { setHint(R.string.fox_drive_folder_name) }
        val save = Button(this).apply { setText(R.string.save) }
        simpleScreen(getString(if (id == null) R.string.fox_drive_new_folder else R.string.fox_drive_rename), name, save)
        save.setOnClickListener {
            val text = name.text.toString().trim()
            // An empty or whitespace-only name is ignored and no message is shown.
            if (text.isEmpty()) return@setOnClickListener
            lifecycleScope.launch {
                // Whether to create or rename is fixed by whether the intent carried an id, which
                // is read once in onCreate.
                val result = if (id == null) {
                    get<CreateFoxDriveFolderUseCase>()(CreateFoxDriveFolderUseCase.Params(intent.getStringExtra(EXTRA_PARENT_ID), text))
                } else {
                    get<RenameFoxDriveItemUseCase>()(RenameFoxDriveItemUseCase.Params(id, text))
                }
                if (result is Result.Success) finish() else DialogUtils.createAndShowDialog(this@EditFolderFoxDriveActivity, getString(R.string.server_error_message), null)
            }
        }
    }

    companion object {
        private const val EXTRA_ID = "EXTRA_ID"
        private const val EXTRA_PARENT_ID = "EXTRA_PARENT_ID"

        fun newIntent(context: Context, id: String?, parentId: String?): Intent =
            Intent(context, EditFolderFoxDriveActivity::class.java).putExtra(EXTRA_ID, id).putExtra(EXTRA_PARENT_ID, parentId)
    }
}
