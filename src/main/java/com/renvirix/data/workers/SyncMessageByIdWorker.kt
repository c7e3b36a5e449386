package com.renvirix.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.renvirix.data.enums.RoleType
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Fetches one message that a push told of and stores it under its class.
 */
class SyncMessageByIdWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    private val remoteFacade: RemoteFacade by inject()
    private val persistenceFacade: PersistenceFacade by inject()

    override suspend fun doWork(): Result {
        val messageId = inputData.getString(MESSAGE_ID) ?: return Result.failure()
        val classId = inputData.getString(CLASS_ID)
        return runCatching {
            val message = remoteFacade.execute {
                remoteFacade.create(SyncService::class.java).getMessage(messageId, classId, inputData.getString(PUPIL_ID))
            }
            persistenceFacade.save("message", messageId, message, classId.orEmpty())
        }.fold({ Result.success() }, { Result.failure() })
    }

    companion object {
        private const val MESSAGE_ID = "messageId"
        private const val CLASS_ID = "classId"
        private const val PUPIL_ID = "pupilId"

        /**
         * The role is that of the push; the request goes with the active role's session.
         */
        @Suppress("UNUSED_PARAMETER")
        fun newWorker(messageId: String?, classId: String?, pupilId: String?, role: RoleType?): OneTimeWorkRequest? =
            messageId?.let {
                OneTimeWorkRequestBuilder<SyncMessageByIdWorker>()
                    .setInputData(workDataOf(MESSAGE_ID to it, CLASS_ID to classId, PUPIL_ID to pupilId))
                    .build()
            }
    }
}
