package com.renvirix.presentation.screen.message.overview

import com.renvirix.domain.messages.GetParentTeacherMeetingsUseCase

/**
 * syncData is forwarded unchanged, and the use case result is returned directly.
 */
private suspend fun MessagesViewModel.loadParentTeacherMeetings(syncData: Boolean) =
    getParentTeacherMeetingsUseCase(GetParentTeacherMeetingsUseCase.Params(syncData))
