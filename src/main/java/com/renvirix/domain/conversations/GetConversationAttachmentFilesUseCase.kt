/*
 * Returns one ConversationAttachmentFile per attachment, holding its id, name, preview, MIME type
 * and a Deferred download. The downloads start on the injected scope rather than the caller's
 * coroutine. So run returns before they finish, and callers await each Deferred to get its
 * AttachmentFile. The list comes from the message when a message id is given and from the whole
 * conversation otherwise.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.entities.AttachmentFile
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.utils.NewFileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first

/**
 * The attachments of a message, or of the whole conversation without a message id; each file
 * downloads into the cache in the background.
 */
class GetConversationAttachmentFilesUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository,
    private val scope: CoroutineScope
) : BaseUseCase<List<ConversationAttachmentFile>, GetConversationAttachmentFilesUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<ConversationAttachmentFile>> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // The message lookup takes no school id. A null messageId, or a null result from
        // getConversationMessageFiles, falls back to the conversation-wide list for the school.
        val attachments = params.messageId?.let { conversationsRepository.getConversationMessageFiles(params.conversationId, it) }
            ?: conversationsRepository.getConversationFiles(params.conversationId, schoolId)
        return Result.Success.Value(attachments.map { attachment ->
            val file = scope.async {
                val downloaded = conversationsRepository.downloadAttachment(params.conversationId, attachment.id, attachment.name, schoolId)
                // Records the downloaded file's path and its size in bytes from File.length(),
                // under the attachment's original name.
                AttachmentFile(downloaded.path, downloaded.length(), attachment.name)
            }
            // The content type is guessed from the attachment's file name. A null guess becomes an
            // empty string.
            val mimeType = NewFileUtils.guessContentTypeFromName(attachment.name).orEmpty()
            ConversationAttachmentFile(attachment.id, attachment.name, settingsRepository.attachmentPreview(attachment), file, mimeType)
        })
    }

    data class Params(val conversationId: String, val messageId: String?, val force: Boolean)
}
