/*
 * Loads meeting slots, parent-teacher interviews and parent-teacher meetings concurrently in the
 * caller's scope, then writes each successful result into its view-model LiveData.
 */
package com.renvirix.presentation.screen.message.overview

import com.renvirix.domain.meeting.GetMeetingSlotsByUserIdUseCase
import com.renvirix.domain.messages.GetParentTeacherMeetingsUseCase
import com.renvirix.domain.messages.GetParentTeachersInterviewUseCase
import com.renvirix.domain.model.getValueOrNull

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.updateMeetingsSlots(
    viewModel: MessagesViewModel,
    isLoading: Boolean,
) {
    val getMeetingsSlots = async {
        viewModel.getMeetingSlotsByUserIdUseCase(
            GetMeetingSlotsByUserIdUseCase.Params(
                viewModel.isInternetAvailable()
            )
        )
    }
    val getParentTeacherInterviews = async {
        // Reads the LiveData value once; while it is still null the user counts as not a parent
        // and interviews are loaded.
        val isParent = viewModel.isParent().value ?: false
        // Interviews are not loaded for parents
        if (isParent) {
            null
        } else {
            viewModel.getParentTeachersInterviewUseCase(
                GetParentTeachersInterviewUseCase.Params(
                    viewModel.isInternetAvailable(),
                )
            )
        }
    }
    val getParentTeacherMeetings = async {
        viewModel.getParentTeacherMeetingsUseCase(
            GetParentTeacherMeetingsUseCase.Params(
                viewModel.isInternetAvailable()
            )
        )
    }

    // Results are awaited in a fixed order, and a result with no value leaves the earlier LiveData
    // value in place rather than clearing it.
    getMeetingsSlots.await().getValueOrNull()
        ?.let { viewModel.meetingsSlotsLiveData.value = it }
    getParentTeacherInterviews.await()
        ?.getValueOrNull()
        ?.let { viewModel.parentTeacherInterviewsLiveData.value = it }
    getParentTeacherMeetings.await().getValueOrNull()
        ?.let { viewModel.parentTeacherMeetingsLiveData.value = it }

    // With isLoading true the progress indicator stays for the caller to hide; otherwise it is
    // hidden after all three results arrive.
    if (!isLoading) viewModel.showProgressLiveData.value = false
}
