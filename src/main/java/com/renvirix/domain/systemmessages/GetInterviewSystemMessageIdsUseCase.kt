package com.renvirix.domain.systemmessages

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.source.systemMessages.SystemMessagesRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * The current class's system messages to its teachers (about their parent-teacher interviews):
 * the messages list shows them as unread events until the events tab is opened.
 */
class GetInterviewSystemMessageIdsUseCase(
    private val systemMessagesRepository: SystemMessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<List<String>, GetInterviewSystemMessageIdsUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<String>> {
        if (settingsRepository.getActiveRole().first() == RoleType.PARENT) return Result.Success.Value(emptyList())
        val classId = settingsRepository.getCurrentClassId().first()
        return Result.Success.Value(systemMessagesRepository.getSystemMessages(params.withSync)
            .filter { it.tar == SystemMessageTarget.TARGET_TEACHERS.selector && it.classId == classId }.map { it.id })
    }

    class Params(val withSync: Boolean)
}
