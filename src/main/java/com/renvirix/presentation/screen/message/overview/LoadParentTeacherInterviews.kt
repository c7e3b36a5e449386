package com.renvirix.presentation.screen.message.overview

import com.renvirix.domain.messages.GetParentTeachersInterviewUseCase

/**
 * syncData is passed through unchanged, and the use case result is returned as is.
 */
private suspend fun MessagesViewModel.loadParentTeacherInterviews(syncData: Boolean) =
    getParentTeachersInterviewUseCase(GetParentTeachersInterviewUseCase.Params(syncData))
