/*
 * Plays a video in a VideoView built in code, using the path passed through newIntent. Standard
 * media controls are anchored to the view, and playback starts at once in onCreate.
 */
package com.renvirix.presentation.screen.portfolio.drive.imagepreview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import com.renvirix.ui.activities.BaseActivity

/**
 * Plays a video file.
 */
class PlayerViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val video = VideoView(this)
        setContentView(video)
        video.setMediaController(MediaController(this).apply { setAnchorView(video) })
        // orEmpty keeps Uri.parse from receiving null when the extra is absent.
        video.setVideoURI(Uri.parse(intent.getStringExtra(EXTRA_FILE_PATH).orEmpty()))
        video.start()
    }

    companion object {
        private const val EXTRA_FILE_PATH = "EXTRA_FILE_PATH"

        fun newIntent(context: Context, filePath: String): Intent =
            Intent(context, PlayerViewActivity::class.java).putExtra(EXTRA_FILE_PATH, filePath)
    }
}
