package com.renvirix.domain.main

import com.renvirix.data.enums.SchoolPropertiesType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The modules that the current school has switched off (stored flags with active == false).
 */
class GetProhibitedModulesFlowUseCase(
    private val settingsRepository: SettingsRepository
) : BaseFlowUseCase<List<SchoolPropertiesType>, GetProhibitedModulesFlowUseCase.Params>() {

    override fun execute(params: Params): Flow<List<SchoolPropertiesType>> =
        settingsRepository.getCurrentSchoolProperties().map { properties ->
            properties.filter { it.active == false }
                .mapNotNull { property -> SchoolPropertiesType.values().firstOrNull { it.moduleKey == property.moduleKey } }
        }

    class Params
}
