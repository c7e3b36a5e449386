/*
 * Describes one conversation attachment; the preview may be null, and the file is a Deferred that
 * must be awaited before use.
 */
package com.renvirix.domain.conversations

import com.bumptech.glide.load.model.GlideUrl
import com.renvirix.data.entities.AttachmentFile
import kotlinx.coroutines.Deferred

data class ConversationAttachmentFile(
    val id: String,
    val name: String,
    val preview: GlideUrl?,
    val file: Deferred<AttachmentFile>,
    val mimeType: String,
)
