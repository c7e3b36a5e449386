/*
 * Reports the conversation status stored in settings, first refreshing it from the repository for
 * the current school when the refresh is forced. Callers receive the stored value rather than the
 * response, so a skipped or failed refresh still yields the last saved status.
 */
package com.renvirix.domain.conversations

import com.renvirix.data.entities.ConversationStatus
import com.renvirix.data.source.conversations.ConversationsRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

class GetConversationStatusUseCase(
    private val conversationsRepository: ConversationsRepository,
    private val settingsRepository: SettingsRepository
) : BaseFlowUseCase<ConversationStatus?, GetConversationStatusUseCase.Params>() {

    override fun execute(params: Params): Flow<ConversationStatus?> {
        return flowOf(params.isForce)
            .combine(settingsRepository.getCurrentSchoolId()) { isForce, schoolId ->
                if (!isForce) return@combine
                // A failure here is caught below and replaced by a Unit emission, so the stored
                // status is still read afterwards.
                val response = conversationsRepository.getConversationStatus(schoolId)

                settingsRepository.setConversationStatus(response.activationLevel)
            }.catch { emit(Unit) }
            .flatMapLatest {
                // flatMapLatest cancels the previous settings subscription whenever the school id
                // emits again, so only one subscription stays active.
                settingsRepository.getConversationsStatus().map { status ->
                    ConversationStatus.get(status)
                }
            }
    }

    data class Params(val isForce: Boolean)
}
