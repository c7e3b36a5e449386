/*
 * Forwards a conversation id and the wanted pinned state to the repository, scoped by the current
 * school id taken once from settings.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Pins a conversation to the top of the user's list, or unpins it.
 */
class ChangePinnedStatusUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseUseCase<Unit, ChangePinnedStatusUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // first() suspends until settings emits a school id and then stops collecting. The pinned
        // flag passes through unchanged.
        conversationsRepository.changePinnedStatus(settingsRepository.getCurrentSchoolId().first(), params.id, params.isPinned)
        return Result.Success.Empty
    }

    /**
     * id is the conversation's id. isPinned true pins it and false unpins it.
     */
    data class Params(val id: String, val isPinned: Boolean)
}
