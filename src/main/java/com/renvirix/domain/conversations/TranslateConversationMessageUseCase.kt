/*
 * Reads the current school id and returns the repository's translated text for one message of a
 * conversation as a success Result.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The message's text in the user's language, as the backend translates it.
 */
class TranslateConversationMessageUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<String, TranslateConversationMessageUseCase.Params>() {

    override suspend fun run(params: Params): Result<String> {
        val schoolId = settingsRepository.getCurrentSchoolId().first()
        // The string comes straight from the repository. No language is passed from here, only the
        // school, conversation and message ids.
        return Result.Success.Value(conversationsRepository.translateMessage(schoolId, params.conversationId, params.messageId))
    }

    data class Params(val conversationId: String, val messageId: String)
}
