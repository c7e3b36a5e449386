/*
 * Refreshes the class currently selected in settings by requesting it from the repository, with
 * the device's connectivity status as the second argument; the loaded class is discarded and the
 * run reports empty success.
 */
package com.renvirix.domain.schoolclass

import android.content.Context

import com.renvirix.common.extension.getConnectivityStatus
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

import kotlinx.coroutines.flow.first

class SyncSchoolClassUseCase(
    private val schoolClassRepository: SchoolClassRepository,
    private val settingsRepository: SettingsRepository,
    private val context: Context
) : BaseUseCase<Unit, SyncSchoolClassUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // Only the first emitted id is used, and an empty id is passed on unchanged.
        val classId = settingsRepository.getCurrentClassId().first()
        // Loads the class from the server when online, so the local copy is refreshed
        schoolClassRepository.getSchoolClassById(classId, context.getConnectivityStatus())
        return Result.Success.Empty
    }

    class Params
}
