package com.renvirix.domain.meeting

import com.renvirix.data.source.meetings.MeetingSlotsRemoteDataSource
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.messages.currentClassAndPupil
import com.renvirix.domain.model.Result

/**
 * The slots of a meeting day of the current class, as its teachers or the current child's parents
 * see them.
 */
class GetMeetingSlotsUseCase(
    private val remote: MeetingSlotsRemoteDataSource,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<List<MeetingSlotsRemoteDataSource.MeetingSlot>, GetMeetingSlotsUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<MeetingSlotsRemoteDataSource.MeetingSlot>> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        return Result.Success.Value(remote.getSlots(classId, params.meetingId, pupilId))
    }

    class Params(val meetingId: String)
}

/**
 * Books a slot of a meeting day for the current child.
 */
class BookMeetingSlotUseCase(
    private val remote: MeetingSlotsRemoteDataSource,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, BookMeetingSlotUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        return Result.Success.Value(remote.bookSlot(classId, params.meetingId, params.slotId, pupilId))
    }

    class Params(val meetingId: String, val slotId: String)
}
