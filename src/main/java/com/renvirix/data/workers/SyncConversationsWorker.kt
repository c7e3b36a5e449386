package com.renvirix.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.facades.RemoteFacade
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Fetches the conversations of a school after a conversation push and stores them under it.
 */
class SyncConversationsWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    private val remoteFacade: RemoteFacade by inject()
    private val persistenceFacade: PersistenceFacade by inject()

    override suspend fun doWork(): Result {
        val organizationId = inputData.getString(ORGANIZATION_ID) ?: return Result.failure()
        return runCatching {
            val conversations = remoteFacade.execute {
                remoteFacade.create(SyncService::class.java).getConversations(organizationId)
            }
            persistenceFacade.replaceAll("conversation", organizationId, conversations.map { it.asJsonObject }) {
                it.get("id").asString
            }
        }.fold({ Result.success() }, { Result.failure() })
    }

    companion object {
        private const val ORGANIZATION_ID = "organizationId"

        fun newWorker(organizationId: String?): OneTimeWorkRequest? = organizationId?.let {
            OneTimeWorkRequestBuilder<SyncConversationsWorker>().setInputData(workDataOf(ORGANIZATION_ID to it)).build()
        }
    }
}
