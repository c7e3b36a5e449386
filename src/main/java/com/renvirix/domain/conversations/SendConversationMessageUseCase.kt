/*
 * Sends text to a conversation of the current school, read from settings. It can optionally refer
 * to an earlier message by id.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class SendConversationMessageUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<Unit, SendConversationMessageUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // inReplyToId may be null and passes through untouched. The text is sent exactly as given,
        // with no trimming or checks here.
        conversationsRepository.sendMessage(schoolId, params.conversationId, params.text, params.inReplyToId)
        return Result.Success.Empty
    }

    data class Params(val conversationId: String, val text: String, val inReplyToId: String?)
}
