/*
 * Holds three write use cases on a single message: marking it done or to-do, marking it read, and
 * signing it. Each first reads the current class and optional child from settings, then passes
 * them with the message id to the matching repository call. Each returns an empty success and no
 * data.
 */
package com.renvirix.domain.messages

import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Moves a message of the current class or child to the done tab, or back to the to-do tab.
 */
class MarkMessageDoneOrToDoUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, MarkMessageDoneOrToDoUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        // One call covers both directions: isDone true moves the message to done, and false moves
        // it back to to-do.
        messagesRepository.markMessageDone(params.messageId, classId, pupilId, params.isDone)
        return Result.Success.Empty
    }

    class Params(val messageId: String, val isDone: Boolean)
}

/**
 * Marks a message of the current class or child as read. pupilId is null when no child is chosen.
 */
class MarkMessageAsReadUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, MarkMessageAsReadUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        messagesRepository.markMessageAsRead(params.messageId, classId, pupilId)
        return Result.Success.Empty
    }

    class Params(val messageId: String)
}

/**
 * Signs a message that asks for a signature, for the current child or class.
 */
class SignMessageUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, SignMessageUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        messagesRepository.signMessage(params.messageId, classId, pupilId)
        return Result.Success.Empty
    }

    class Params(val messageId: String)
}
