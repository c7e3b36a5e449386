/*
 * Turns the stored properties of the current school into enum types. The result is a Flow that
 * maps each new emission from the settings, so it updates whenever those properties change.
 */
package com.renvirix.domain.schoolproperties

import com.renvirix.data.enums.SchoolPropertiesType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowResultUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The modules that the current school has switched off (stored flags with active == false).
 */
class GetSchoolProhibitedPropertiesByIdUseCase(
    private val settingsRepository: SettingsRepository
) : BaseFlowResultUseCase<List<SchoolPropertiesType>, GetSchoolProhibitedPropertiesByIdUseCase.Params>() {

    /**
     * active == false skips entries whose active is null. A moduleKey that matches no
     * SchoolPropertiesType is dropped by mapNotNull. Example: entries (chat, false), (drive,
     * null), (xyz, false) with no enum for xyz give only the chat type.
     */
    override fun execute(params: Params): Flow<Result<List<SchoolPropertiesType>>> =
        settingsRepository.getCurrentSchoolProperties().map { properties ->
            Result.Success.Value(
                properties.filter { it.active == false }
                    .mapNotNull { property -> SchoolPropertiesType.values().firstOrNull { it.moduleKey == property.moduleKey } }
            )
        }

    class Params
}
