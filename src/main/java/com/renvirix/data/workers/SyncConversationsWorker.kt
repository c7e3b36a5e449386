/*
 * WorkManager job that refreshes the conversations of an organization from the id in its input
 * data. It asks the repository for the first page with sync turned on. The repository comes from
 * Koin on first use. newWorker builds the matching request, or returns null when there is no id.
 */
package com.renvirix.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.renvirix.data.source.conversations.ConversationsRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Syncs the conversations of a school after a conversation push.
 */
class SyncConversationsWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    private val conversationsRepository: ConversationsRepository by inject()

    override suspend fun doWork(): Result {
        // Without an id there is nothing to sync, so the work fails at once.
        val organizationId = inputData.getString(ORGANIZATION_ID) ?: return Result.failure()
        // The returned page is ignored. Any exception becomes Result.failure, so WorkManager does
        // not retry it.
        return runCatching { conversationsRepository.getConversations(organizationId, withSync = true, pageNumber = 1) }
            .fold({ Result.success() }, { Result.failure() })
    }

    companion object {
        private const val ORGANIZATION_ID = "organizationId"

        /**
         * A null id yields no request, so callers must check for null before they enqueue.
         */
        fun newWorker(organizationId: String?): OneTimeWorkRequest? = organizationId?.let {
            OneTimeWorkRequestBuilder<SyncConversationsWorker>().setInputData(workDataOf(ORGANIZATION_ID to it)).build()
        }
    }
}
