/*
 * Asks the messages repository for the unread-message info of the current class and, when a child
 * is chosen, that child. The result comes back as a success value, and Params carries nothing.
 */
package com.renvirix.domain.messages

import com.renvirix.data.entities.UnreadMessageInfo
import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetUnreadMessagesInfoUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<UnreadMessageInfo, GetUnreadMessagesInfoUseCase.Params>() {

    override suspend fun run(params: Params): Result<UnreadMessageInfo> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        return Result.Success.Value(messagesRepository.getUnreadMessagesInfo(classId, pupilId))
    }

    class Params
}
