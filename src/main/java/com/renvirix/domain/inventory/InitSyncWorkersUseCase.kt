/*
 * Schedules a pupil sync worker for each role with a stored token, PARENT and TEACHER, and then
 * reports empty success. Each worker runs as unique work named from the worker name plus the role.
 * With REPLACE, a pending or running job for the same role is swapped out rather than a second one
 * being queued.
 */
package com.renvirix.domain.inventory

import androidx.work.ExistingWorkPolicy
import androidx.work.WorkManager
import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.data.workers.SyncPupilsWorker
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class InitSyncWorkersUseCase(
    private val settingsRepository: SettingsRepository,
) : BaseUseCase<Unit, InitSyncWorkersUseCase.Params>() {

    class Params()

    override suspend fun run(params: Params): Result<Unit> {
        val tokens = settingsRepository.getTokens()
        /**
         * A role without a token gets no worker, so when neither token is stored nothing is
         * enqueued.
         */
        if (tokens[RoleType.PARENT] != null) {
            WorkManager
                .getInstance()
                .enqueueUniqueWork(
                    "SyncPupilsWorker" + RoleType.PARENT,
                    ExistingWorkPolicy.REPLACE,
                    SyncPupilsWorker.newWorker(null, RoleType.PARENT),
                )
        }
        if (tokens[RoleType.TEACHER] != null) {
            WorkManager
                .getInstance()
                .enqueueUniqueWork(
                    "SyncPupilsWorker" + RoleType.TEACHER,
                    ExistingWorkPolicy.REPLACE,
                    SyncPupilsWorker.newWorker(null, RoleType.TEACHER),
                )
        }
        return Result.Success.Empty
    }

}
