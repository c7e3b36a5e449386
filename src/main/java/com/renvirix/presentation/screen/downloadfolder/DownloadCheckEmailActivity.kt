/*
 * Shows a toolbar and one message text, then asks the download use case to send the item whose id
 * came in the intent. The message is filled from the item's name and the value the use case
 * returns, or with the server error text when there is no value. A missing id is sent as an empty
 * string.
 */
package com.renvirix.presentation.screen.downloadfolder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.renvirix.R
import com.renvirix.domain.foxdrive.SendFoxDriveDownloadUseCase
import com.renvirix.domain.model.getValueOrNull
import com.renvirix.presentation.base.activity.LocalizationActivity
import com.renvirix.presentation.screen.foxdrive.folder.simpleScreen
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * Asks the backend to send a folder's download to the user's email, and says where it went.
 */
class DownloadCheckEmailActivity : LocalizationActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val name = intent.getStringExtra(EXTRA_NAME)
        val message = TextView(this).apply { setPadding(48, 48, 48, 48) }
        simpleScreen(getString(R.string.fox_drive_download_all), message)
        // Runs on the lifecycle scope, so if the activity is destroyed before the answer arrives,
        // the request is cancelled and the text is never set.
        lifecycleScope.launch {
            val result = get<SendFoxDriveDownloadUseCase>()(SendFoxDriveDownloadUseCase.Params(intent.getStringExtra(EXTRA_ID).orEmpty()))
            message.text = result.getValueOrNull()?.let { getString(R.string.fox_drive_download_sent, name, it) }
                ?: getString(R.string.server_error_message)
        }
    }

    companion object {
        private const val EXTRA_ID = "EXTRA_ID"
        private const val EXTRA_NAME = "EXTRA_NAME"

        /**
         * isFolder: the drive sends folders only.
         */
        fun newIntent(context: Context, id: String, name: String, isFolder: Boolean): Intent =
            Intent(context, DownloadCheckEmailActivity::class.java).putExtra(EXTRA_ID, id).putExtra(EXTRA_NAME, name)
    }
}
