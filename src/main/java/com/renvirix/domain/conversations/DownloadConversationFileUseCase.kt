/*
 * Reads the current school id, asks the repository to download one conversation attachment, and
 * wraps the returned File in a success Result.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import java.io.File
import kotlinx.coroutines.flow.first

/**
 * Downloads an attachment into the app's cache.
 */
class DownloadConversationFileUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<File, DownloadConversationFileUseCase.Params>() {

    override suspend fun run(params: Params): Result<File> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // The arguments go in the order conversation id, file id, name, then school id. The File
        // is returned exactly as the repository gives it, with no checks here.
        return Result.Success.Value(conversationsRepository.downloadAttachment(params.conversationId, params.fileId, params.name, schoolId))
    }

    /**
     * name is the attachment's file name, passed along with fileId.
     */
    data class Params(val conversationId: String, val fileId: String, val name: String)
}
