/*
 * Builds its content once in init from the file path: an image path loads through Glide into an
 * ImageView filling the frame, and any other file shows its name centred. A tap hands the file
 * back to the listener.
 */
package com.renvirix.ui.views

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.renvirix.data.entities.AttachmentFile
import com.renvirix.utils.NewFileUtils

/**
 * One picked file: the image itself, or the file's name.
 */
class AttachmentsPagerItem(context: Context, file: AttachmentFile, listener: AttachmentsListener) : FrameLayout(context) {

    interface AttachmentsListener {
        fun onOpenAttachment(file: AttachmentFile)
    }

    init {
        if (NewFileUtils.isFileImage(file.filePath)) {
            addView(ImageView(context).also { Glide.with(it).load(file.filePath).into(it) })
        } else {
            addView(TextView(context).apply { text = file.name }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        // Set on the whole frame, so a tap on the image or on the name opens the file.
        setOnClickListener { listener.onOpenAttachment(file) }
    }
}
