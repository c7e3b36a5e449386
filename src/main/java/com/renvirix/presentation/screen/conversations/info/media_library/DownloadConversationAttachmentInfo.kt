package com.renvirix.presentation.screen.conversations.info.media_library

/**
 * A downloaded attachment, ready to be saved under its name.
 */
data class DownloadConversationAttachmentInfo(val filePath: String, val fileName: String)
