/*
 * Fetches the importable folders once when the screen is created and shows each as a tappable row.
 * A tapped folder is imported into the parent folder given in the intent. When there are no
 * folders, a single row with the no-folders text is shown. A successful import closes the screen;
 * any other result shows the server error dialog and leaves the list as it is.
 */
package com.renvirix.presentation.screen.foxdrive.folder.import_

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.domain.foxdrive.GetImportableFoxDriveFoldersUseCase
import com.renvirix.domain.foxdrive.ImportFoxDriveFolderUseCase
import com.renvirix.domain.model.Result
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.activity.LocalizationActivity
import com.renvirix.presentation.screen.foxdrive.folder.simpleScreen
import com.renvirix.utils.DialogUtils
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * The folders of the user's other classes; a tap copies one, with what it holds, into this class's drive.
 */
class ImportFolderActivity : LocalizationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val folders = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        simpleScreen(getString(R.string.fox_drive_import_folder), folders)
        lifecycleScope.launch {
            // A failed fetch has no value and becomes an empty list, so it looks the same as
            // having no importable folders.
            val items = get<GetImportableFoxDriveFoldersUseCase>()(GetImportableFoxDriveFoldersUseCase.Params()).getValueOrNull().orEmpty()
            if (items.isEmpty()) folders.addView(row(getString(R.string.fox_drive_no_importable_folders)))
            items.forEach { folder -> folders.addView(row(folder.name).apply { setOnClickListener { import(folder.id) } }) }
        }
    }

    private fun row(text: String) = TextView(this).apply {
        this.text = text
        setPadding(48, 36, 48, 36)
    }

    /**
     * Each tap launches its own import on the lifecycle scope, and the parent id is read from the
     * intent at that moment.
     */
    private fun import(folderId: String) = lifecycleScope.launch {
        val result = get<ImportFoxDriveFolderUseCase>()(ImportFoxDriveFolderUseCase.Params(folderId, intent.getStringExtra(EXTRA_PARENT_ID)))
        if (result is Result.Success) finish() else DialogUtils.createAndShowDialog(this@ImportFolderActivity, getString(R.string.server_error_message), null)
    }

    companion object {
        private const val EXTRA_PARENT_ID = "EXTRA_PARENT_ID"

        /**
         * parentId: the folder to import into; null for the root.
         */
        fun newIntent(context: Context, parentId: String?): Intent =
            Intent(context, ImportFolderActivity::class.java).putExtra(EXTRA_PARENT_ID, parentId)
    }
}
