/*
 * Reports whether translation is allowed for the currently selected school class. It reads the
 * current class id from settings, then loads that class and returns its flag.
 */
package com.renvirix.domain.common

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class IsTranslationAllowedByClassAdminUseCase(
    private val schoolClassRepository: SchoolClassRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Boolean, IsTranslationAllowedByClassAdminUseCase.Params>() {
    override suspend fun run(params: Params): Result<Boolean> {
        // Only the id available now is used; a later class change needs a new call.
        val classId = settingsRepository.currentClassId.first()
        return Result.Success.Value(schoolClassRepository.getSchoolClassById(classId, params.withSync).isTranslationAllowed)
    }

    /**
     * withSync defaults to true and is passed unchanged to the class lookup.
     */
    data class Params(val withSync: Boolean = true)
}
