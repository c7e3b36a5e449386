package com.renvirix.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.messages.MessagesRepository
import com.renvirix.presentation.model.messages.MessagesFilter
import com.renvirix.presentation.model.messages.SearchFilter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Fetches one message that a push told of, and its class's first to-do page, into the messages store.
 */
class SyncMessageByIdWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    private val messagesRepository: MessagesRepository by inject()

    override suspend fun doWork(): Result {
        val messageId = inputData.getString(MESSAGE_ID) ?: return Result.failure()
        val classId = inputData.getString(CLASS_ID)
        return runCatching {
            val pupilId = inputData.getString(PUPIL_ID)
            messagesRepository.getMessage(messageId, classId.orEmpty(), pupilId, true)
            // The to-do list's first page, as the messages list loads it, now holds the message.
            messagesRepository.getMessages(classId.orEmpty(), pupilId, MessagesFilter.TO_DO.name, SearchFilter.NONE.name, 1, true)
        }.fold({ Result.success() }, { Result.failure() })
    }

    companion object {
        private const val MESSAGE_ID = "messageId"
        private const val CLASS_ID = "classId"
        private const val PUPIL_ID = "pupilId"

        /**
         * The role is that of the push; the request goes with the active role's session, for the
         * child only when the push is a parent's.
         */
        fun newWorker(messageId: String?, classId: String?, pupilId: String?, role: RoleType?): OneTimeWorkRequest? =
            messageId?.let {
                OneTimeWorkRequestBuilder<SyncMessageByIdWorker>()
                    .setInputData(workDataOf(MESSAGE_ID to it, CLASS_ID to classId, PUPIL_ID to pupilId.takeIf { role == RoleType.PARENT }))
                    .build()
            }
    }
}
