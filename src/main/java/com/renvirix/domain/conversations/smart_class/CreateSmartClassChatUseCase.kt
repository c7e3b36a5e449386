/*
 * Creates a chat in the current school from a subject and a description. It returns the
 * Conversation entity the repository gives back.
 */
package com.renvirix.domain.conversations.smart_class

import com.renvirix.data.entities.Conversation
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * A new smart-class chat of the current school, not yet started and without classes.
 */
class CreateSmartClassChatUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<Conversation, CreateSmartClassChatUseCase.Params>() {

    /**
     * The school id is read first. Subject and description go through unchanged, with no checks
     * for blank text here.
     */
    override suspend fun run(params: Params): Result<Conversation> = Result.Success.Value(
        conversationsRepository.createSmartClassChat(settingsRepository.getCurrentSchoolId().first(), params.subject, params.description)
    )

    data class Params(val subject: String, val description: String)
}
