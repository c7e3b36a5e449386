/*
 * Loads the user's booked meeting slots for the current class and optional child, then tags every
 * row as a MEETING message so that slots travel as message rows.
 */
package com.renvirix.domain.meeting

import com.renvirix.data.enums.MessageTemplate
import com.renvirix.data.model.message.MessageInfoItem
import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.messages.currentClassAndPupil
import com.renvirix.domain.model.Result

/**
 * The user's booked meeting slots in the current class or child, as rows of the MEETING kind.
 */
class GetMeetingSlotsByUserIdUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<List<MessageInfoItem>, GetMeetingSlotsByUserIdUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<MessageInfoItem>> {
        // pupilId is null when no child is chosen, and it goes to the repository as null.
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        // Each row is copied with the MEETING template value as its type. A row with a null date
        // takes its startDate instead, which may itself be null.
        return Result.Success.Value(
            messagesRepository.getMeetingSlots(classId, pupilId, params.syncData)
                .map { it.copy(messageType = MessageTemplate.MEETING.value, date = it.date ?: it.startDate) }
        )
    }

    /**
     * syncData goes to the repository unchanged.
     */
    class Params(val syncData: Boolean)
}
