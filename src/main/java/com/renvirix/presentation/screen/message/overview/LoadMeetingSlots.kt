package com.renvirix.presentation.screen.message.overview

import com.renvirix.domain.meeting.GetMeetingSlotsByUserIdUseCase

/**
 * syncData is passed straight through, and the use case result is returned.
 */
private suspend fun MessagesViewModel.loadMeetingSlots(syncData: Boolean) =
    getMeetingSlotsByUserIdUseCase(GetMeetingSlotsByUserIdUseCase.Params(syncData))
