/*
 * Fetches the share link for the item id from the intent once per creation and shows it as
 * selectable text under a toolbar, or shows the server error text when no link comes back. A
 * missing id is sent as an empty string.
 */
package com.renvirix.presentation.screen.foxdrive.folder.share

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.domain.foxdrive.GetFoxDriveShareLinkUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.activity.LocalizationActivity
import com.renvirix.presentation.screen.foxdrive.folder.simpleScreen
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * The link the backend makes for sharing a folder.
 */
class ShareFolderLinkActivity : LocalizationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val link = TextView(this).apply {
            setPadding(48, 48, 48, 48)
            // Selectable so the user can copy the link straight from the screen.
            setTextIsSelectable(true)
        }
        simpleScreen(getString(R.string.fox_drive_share_link), link)
        lifecycleScope.launch {
            val result = get<GetFoxDriveShareLinkUseCase>()(GetFoxDriveShareLinkUseCase.Params(intent.getStringExtra(EXTRA_ID).orEmpty()))
            link.text = result.getValueOrNull() ?: getString(R.string.server_error_message)
        }
    }

    companion object {
        private const val EXTRA_ID = "EXTRA_ID"

        /**
         * The parent folder and child are those of the folder's row; the link is the folder's own.
         */
        fun newIntent(activity: Activity, id: String, parentItemId: String?, pupilId: String?): Intent =
            Intent(activity, ShareFolderLinkActivity::class.java).putExtra(EXTRA_ID, id)
    }
}
