/*
 * Reports whether translation is allowed for the current school. It reads the school id from
 * settings, then loads the school and returns its flag, or an empty success when no school is
 * found.
 */
package com.renvirix.domain.common

import com.renvirix.data.source.school.SchoolRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class IsTranslationAllowedBySchoolAdminUseCase(
    private val schoolRepository: SchoolRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Boolean, IsTranslationAllowedBySchoolAdminUseCase.Params>() {
    override suspend fun run(params: Params): Result<Boolean> {
        val schoolId = settingsRepository.currentSchoolId.first()
        val school = schoolRepository.getSchoolById(schoolId, params.withSync)
        // A missing school yields Success.Empty rather than false, so callers must handle three
        // outcomes: true, false and empty.
        return school?.let { Result.Success.Value(it.isTranslationAllowed) } ?: Result.Success.Empty
    }

    /**
     * withSync defaults to true and is passed unchanged to getSchoolById.
     */
    data class Params(val withSync: Boolean = true)
}
