/*
 * Holds two read use cases for parent–teacher scheduling. Interview days are looked up by class
 * only, while meeting days are looked up by class and optional child. Both pass their sync flag to
 * the repository unchanged and wrap the returned list in a success value.
 */
package com.renvirix.domain.messages

import com.renvirix.data.entities.ParentTeacherInterviews
import com.renvirix.data.entities.ParentTeacherMeetings
import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * The interview days a teacher offers in the current class.
 */
class GetParentTeachersInterviewUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<List<ParentTeacherInterviews>, GetParentTeachersInterviewUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<ParentTeacherInterviews>> {
        // Only the class id is used and the chosen child is ignored, so the result is the same
        // whichever child is selected.
        val (classId, _) = settingsRepository.currentClassAndPupil()
        return Result.Success.Value(messagesRepository.getParentTeacherInterviews(classId, params.withSync))
    }

    class Params(val withSync: Boolean)
}

/**
 * The meeting days that the current class or child can book.
 */
class GetParentTeacherMeetingsUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<List<ParentTeacherMeetings>, GetParentTeacherMeetingsUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<ParentTeacherMeetings>> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        // pupilId may be null here when no child is chosen; it is passed on as is.
        return Result.Success.Value(messagesRepository.getParentTeacherMeetings(classId, pupilId, params.withSync))
    }

    class Params(val withSync: Boolean)
}
