/*
 * Covers composing and following up messages: sending, listing possible recipients, listing who
 * received a sent message, loading the school's templates and updating a message's note. Most use
 * cases scope their repository call to the current class and optional child from settings.
 * Templates instead resolve the school through the current class, and the note update uses only
 * the class id. Writes return an empty success, and reads wrap the repository's list.
 */
package com.renvirix.domain.messages

import com.renvirix.data.entities.MessageRecipient
import com.renvirix.data.entities.MessageTemplates
import com.renvirix.data.entities.SendMessageInfo
import com.renvirix.data.entities.SentMessageRecipient
import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

/**
 * Sends a new message in the current class, or from the current child's parent.
 */
class SendMessageUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, SendMessageUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        // recipients may be null and is passed to the repository as is, together with the class
        // and optional child.
        messagesRepository.sendMessage(classId, pupilId, params.info, params.recipients)
        return Result.Success.Empty
    }

    class Params(val info: SendMessageInfo, val recipients: List<String>?)
}

/**
 * Lists who a message in the current class and optional child can be addressed to, straight from
 * the repository.
 */
class GetMessageRecipientsUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<List<MessageRecipient>, GetMessageRecipientsUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<MessageRecipient>> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        return Result.Success.Value(messagesRepository.getMessageRecipients(classId, pupilId))
    }

    class Params
}

/**
 * The recipients of a message sent in the current class or by the current child's parent, with
 * who signed and who attends.
 */
class GetSentMessageRecipientsUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<List<SentMessageRecipient>, GetSentMessageRecipientsUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<SentMessageRecipient>> {
        val (classId, pupilId) = settingsRepository.currentClassAndPupil()
        // The message id is combined with the current class and optional child, so the lookup is
        // scoped to the current selection.
        return Result.Success.Value(messagesRepository.getSentMessageRecipients(params.messageId, classId, pupilId))
    }

    class Params(val messageId: String)
}

/**
 * The message templates of the current class's school.
 */
class GetMessageTemplatesUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository
) : BaseUseCase<List<MessageTemplates>, GetMessageTemplatesUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<MessageTemplates>> {
        // The school id comes from the current class's record, not from getCurrentSchoolId, so the
        // templates follow the school that the current class belongs to. The class is loaded
        // through SchoolClassRepository before templates are fetched.
        val schoolId = schoolClassRepository.getSchoolClassById(settingsRepository.getCurrentClassId().first()).schoolId
        return Result.Success.Value(messagesRepository.getMessageTemplates(schoolId))
    }

    class Params
}

/**
 * Saves a note on a message within the current class. notify is handed to the repository
 * unchanged.
 */
class UpdateMessageNoteUseCase(
    private val messagesRepository: MessagesRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, UpdateMessageNoteUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // Only the class half of currentClassAndPupil is used, so the note call never receives the
        // chosen child.
        messagesRepository.updateMessageNote(params.messageId, settingsRepository.currentClassAndPupil().first, params.note, params.notify)
        return Result.Success.Empty
    }

    class Params(val messageId: String, val note: String, val notify: Boolean)
}
