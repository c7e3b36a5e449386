/*
 * Loads the participants for a conversation screen and turns each raw entity into a
 * ConversationParticipant tied to the current user. The school id and user flows are combined, so
 * each emission of either one runs a new fetch and emits new pager data.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.enums.UserType
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.conversations.remote.ConversationParticipantPaging.ConversationParticipantsPagerData
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import com.renvirix.domain.model.ConversationParticipant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class GetConversationParticipantsUseCase(
    private val settingsRepository: SettingsRepository,
    private val conversationsRepository: ConversationsRepository
) : BaseFlowUseCase<ConversationParticipantsPagerData<ConversationParticipant>, GetConversationParticipantsUseCase.Params>() {

    override fun execute(params: Params): Flow<ConversationParticipantsPagerData<ConversationParticipant>> {
        // Combine waits until both flows have emitted at least once. After that, a change in the
        // school id or the user re-runs the repository call with the same params.
        return settingsRepository.getCurrentSchoolId().combine(
            settingsRepository.getUser(),
        ) { schoolId, user ->
            val participants = conversationsRepository.getParticipants(
                params.isCreate,
                schoolId,
                params.filter,
                params.classesIds,
                params.roles?.map { it.name }
            ).data

            // Maps each page of raw participant entities to domain models for the current user
            participants.copy(
                items = participants.items.map { entities ->
                    entities.map { entity -> ConversationParticipant(entity, user) }
                }
            )
        }
    }

    /**
     * When roles is null, null is passed on rather than a list of names. classesIds is passed
     * through unchanged.
     */
    data class Params(
        val isCreate: Boolean,
        val filter: String,
        val classesIds: List<String>?,
        val roles: List<UserType>?,
    )
}
