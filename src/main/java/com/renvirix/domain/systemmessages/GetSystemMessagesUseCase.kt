/*
 * Loads system messages, passing withSync to the repository, and keeps only those aimed at
 * everyone that fit the current pupil and class. The current ids are read once from settings
 * before filtering, and the result is a plain list.
 */
package com.renvirix.domain.systemmessages

import com.renvirix.data.entities.SystemMessages
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.systemMessages.SystemMessagesRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class GetSystemMessagesUseCase(
    private val systemMessagesRepository: SystemMessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<List<SystemMessages>, GetSystemMessagesUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<SystemMessages>> {
        // first() takes only the current value of each settings flow, so later changes do not
        // affect this run.
        val currentPupilId = settingsRepository.currentPupilId.first()
        val currentClassId = settingsRepository.currentClassId.first()

        val systemMessages = systemMessagesRepository
            .getSystemMessages(params.withSync)
            .asSequence()
            .filter { it.tar == SystemMessageTarget.TARGET_ALL.selector }
            // A message without a class id is kept for any current class; otherwise the ids must
            // match.
            .filter { it.classId.isNullOrEmpty() || it.classId == currentClassId }
            .filter {
                // A null pupil id passes for every pupil, but an empty one must match, unlike an
                // empty classId.
                val pupilId = it.pupilId ?: return@filter true

                pupilId == currentPupilId
            }
            .toList()

        return Result.Success.Value(systemMessages)
    }

    data class Params(val withSync: Boolean = false)
}
