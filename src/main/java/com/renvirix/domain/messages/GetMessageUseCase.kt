/*
 * Fetches one message by id within the current class and optional child, and wraps the
 * repository's result unchanged in a success value. The caller chooses whether the repository
 * syncs first.
 */
package com.renvirix.domain.messages

import com.renvirix.data.entities.Messages
import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetMessageUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Messages, GetMessageUseCase.Params>() {

    override suspend fun run(params: Params): Result<Messages> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        return Result.Success.Value(messagesRepository.getMessage(params.messageId, classId, pupilId, params.withSync))
    }

    /**
     * withSync is passed through as is; what a sync does is decided by the repository.
     */
    class Params(val messageId: String, val withSync: Boolean)
}
