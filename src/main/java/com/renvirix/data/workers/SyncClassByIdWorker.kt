package com.renvirix.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Fetches one class from the backend again and stores it.
 */
class SyncClassByIdWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    private val schoolClassRepository: SchoolClassRepository by inject()

    override suspend fun doWork(): Result {
        val classId = inputData.getString(CLASS_ID) ?: return Result.failure()
        return runCatching { schoolClassRepository.getSchoolClassById(classId, true) }
            .fold({ Result.success() }, { Result.failure() })
    }

    companion object {
        private const val CLASS_ID = "classId"

        /**
         * The request goes with the active role's session, which the role of the work's name is.
         */
        @Suppress("UNUSED_PARAMETER")
        fun newWorker(classId: String?, role: RoleType?): OneTimeWorkRequest =
            OneTimeWorkRequestBuilder<SyncClassByIdWorker>().setInputData(workDataOf(CLASS_ID to classId)).build()
    }
}
