/*
 * Hosts the move-to screen: newIntent packs the source folder, file id and file name into extras,
 * and the activity reads them back and hands them to one FoxDriveMoveToFragment placed in its
 * container on first creation.
 */
package com.renvirix.presentation.screen.foxdrive.folder.moveto

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.renvirix.R
import com.renvirix.presentation.base.activity.LocalizationActivity

class FoxDriveMoveToActivity : LocalizationActivity(R.layout.activity_container) {

    companion object {
        const val SOURCE_FOLDER_ID = "SOURCE_FOLDER_ID"
        const val FILE_ID = "FILE_ID"
        const val FILE_NAME = "FILE_NAME"

        /**
         * Any argument may be null, and getStringExtra then returns null for that key.
         */
        fun newIntent(context: Context, folderId: String?, fileId: String?, fileName: String?): Intent {
            return Intent(context, FoxDriveMoveToActivity::class.java).apply {
                putExtra(SOURCE_FOLDER_ID, folderId)
                putExtra(FILE_ID, fileId)
                putExtra(FILE_NAME, fileName)
            }
        }
    }

    /**
     * Each extra is read on first use, inside onCreate, once the activity's intent is set.
     */
    private val sourceFolderId by lazy { intent.getStringExtra(SOURCE_FOLDER_ID) }
    private val fileId by lazy { intent.getStringExtra(FILE_ID) }
    private val fileName by lazy { intent.getStringExtra(FILE_NAME) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps its restored fragment, and with it the folder shown.
        if (savedInstanceState != null) return

        val transaction = supportFragmentManager.beginTransaction()
        // Replace clears any fragment already in fragmentContainer before adding this one.
        transaction.replace(
            R.id.fragmentContainer,
            FoxDriveMoveToFragment.newInstance(
                sourceFolderId = sourceFolderId,
                fileId = fileId,
                fileName = fileName,
            ),
            "FoxDriveMoveToFragment"
        )
        // Commit schedules the transaction, so the fragment attaches after this call returns.
        transaction.commit()
    }

}
