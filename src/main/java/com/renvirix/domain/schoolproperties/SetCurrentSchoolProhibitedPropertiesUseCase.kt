package com.renvirix.domain.schoolproperties

import com.renvirix.data.model.schoolproperties.SchoolProperties
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Stores the switched-off modules of the chosen school, which the main screen reads for its tabs.
 */
class SetCurrentSchoolProhibitedPropertiesUseCase(private val settingsRepository: SettingsRepository) :
    BaseUseCase<Unit, SetCurrentSchoolProhibitedPropertiesUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        settingsRepository.setCurrentProhibitedProperties(params.properties)
        return Result.Success.Empty
    }

    data class Params(val properties: List<SchoolProperties>)
}
