/*
 * WorkManager job that syncs pupils with the stored token of one role, optionally for a single
 * class. newWorker writes the class id and the role's enum name into the input data. doWork turns
 * the name back into the role, looks up that role's token, and passes both to the repository. A
 * missing role, a missing token or any error thrown by the sync ends as failure.
 */
package com.renvirix.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.pupils.PupilsRepository
import com.renvirix.data.source.settings.SettingsRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Stores the pupils that one role sees (of one class, or all of them) with that role's session.
 */
class SyncPupilsWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params), KoinComponent {

    private val pupilsRepository: PupilsRepository by inject()
    private val settingsRepository: SettingsRepository by inject()

    override suspend fun doWork(): Result {
        // The role is stored by name in newWorker and turned back into the enum here. If the role
        // is absent, the work fails before any lookup.
        val role = RoleType.valueOf(inputData.getString(ROLE) ?: return Result.failure())
        // Each role has its own token; if none is stored for this role, nothing is synced.
        val token = settingsRepository.getTokens()[role] ?: return Result.failure()
        // A missing class id is passed on as null.
        return runCatching { pupilsRepository.syncPupils(inputData.getString(CLASS_ID), token) }
            .fold({ Result.success() }, { Result.failure() })
    }

    companion object {
        private const val CLASS_ID = "classId"
        private const val ROLE = "role"

        fun newWorker(classId: String?, role: RoleType): OneTimeWorkRequest =
            OneTimeWorkRequestBuilder<SyncPupilsWorker>()
                .setInputData(workDataOf(CLASS_ID to classId, ROLE to role.name))
                .build()
    }
}
