/*
 * Uploads the given file as the logo of the class that is current when run starts, then returns
 * Empty.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first
import java.io.File

/**
 * Uploads a picture as the current class's logo.
 */
class UploadClassLogoUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository
) : BaseUseCase<Unit, UploadClassLogoUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        // The class id is the first value of the settings flow at that moment; the file goes to
        // the repository as given.
        schoolClassRepository.uploadClassLogo(settingsRepository.getCurrentClassId().first(), params.file)
        return Result.Success.Empty
    }

    /**
     * A data class, so two Params with equal File paths compare equal.
     */
    data class Params(val file: File)
}
