/*
 * Streams the participants type of the currently selected school class and follows class id
 * changes. It stores each emitted type in settings before wrapping it in a success result.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.enums.OrganizationParticipantsType
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowResultUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class GetOrganizationParticipantsTypeUseCase(
    private val settingsRepository: SettingsRepository,
    internal val schoolClassRepository: SchoolClassRepository,
) : BaseFlowResultUseCase<OrganizationParticipantsType, GetOrganizationParticipantsTypeUseCase.Params>() {

    class Params()

    override fun execute(params: Params): Flow<Result<OrganizationParticipantsType>> {
        return settingsRepository.getCurrentClassId()
            .filter { it.isNotEmpty() }
            .flatMapLatest { schoolClassRepository.getSchoolClassFlowById(it) }
            .onEach { settingsRepository.setOrganizationParticipantsType(it.organizationParticipantsType) }
            .map { Result.Success.Value(it.organizationParticipantsType) }
    }
}
