package com.renvirix.presentation.screen.message.overview

import com.renvirix.domain.meeting.GetMeetingSlotsByUserIdUseCase
import com.renvirix.domain.messages.GetParentTeacherMeetingsUseCase
import com.renvirix.domain.messages.GetParentTeachersInterviewUseCase
import com.renvirix.domain.model.getValueOrNull

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Starts the three loads concurrently in the receiver scope. A failed or empty result leaves its
 * LiveData unchanged.
 */
internal suspend fun CoroutineScope.updateMeetingsSlots(
    executer: MessagesViewModel,
    isLoading: Boolean,
) {
    val getMeetingsSlots = async {
        executer.getMeetingSlotsByUserIdUseCase.invoke(
            GetMeetingSlotsByUserIdUseCase.Params(
                executer.isInternetAvailable()
            )
        )
    }
    val getParentTeacherInterviews = async {
        // The flag is read once without waiting, so an unset flag counts as not a parent.
        val isParent = executer.isParent().value ?: false
        // Interviews are not loaded for parents
        if (isParent) {
            null
        } else {
            executer.getParentTeachersInterviewUseCase.invoke(
                GetParentTeachersInterviewUseCase.Params(
                    executer.isInternetAvailable(),
                )
            )
        }
    }
    val getParentTeacherMeetings = async {
        executer.getParentTeacherMeetingsUseCase.invoke(
            GetParentTeacherMeetingsUseCase.Params(
                executer.isInternetAvailable()
            )
        )
    }

    // The LiveData writes happen in this fixed order, each only after its own await.
    getMeetingsSlots.await().getValueOrNull()
        ?.let { executer.meetingsSlotsLiveData.value = it }
    getParentTeacherInterviews.await()
        ?.getValueOrNull()
        ?.let { executer.parentTeacherInterviewsLiveData.value = it }
    getParentTeacherMeetings.await().getValueOrNull()
        ?.let { executer.parentTeacherMeetingsLiveData.value = it }

    // Progress is hidden only when isLoading is false; otherwise it is left as it is.
    if (!isLoading) executer.showProgressLiveData.value = false
}
