/*
 * Streams the employees type of the currently selected school class and emits again whenever the
 * class id or that class's record changes. Each value is also written back to settings before it
 * is wrapped in a success result.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.enums.OrganizationEmployeesType
import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowResultUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

class GetOrganizationEmployeesTypeUseCase(
    private val settingsRepository: SettingsRepository,
    internal val schoolClassRepository: SchoolClassRepository,
) : BaseFlowResultUseCase<OrganizationEmployeesType, GetOrganizationEmployeesTypeUseCase.Params>() {

    class Params()

    override fun execute(params: Params): Flow<Result<OrganizationEmployeesType>> {
        /**
         * Empty class ids are dropped, so nothing emits until a class is chosen. flatMapLatest
         * cancels the previous class's flow when the id changes.
         */
        return settingsRepository.getCurrentClassId()
            .filter { it.isNotEmpty() }
            .flatMapLatest { schoolClassRepository.getSchoolClassFlowById(it) }
            .onEach { settingsRepository.setOrganizationEmployeesType(it.organizationEmployeesType) }
            .map { Result.Success.Value(it.organizationEmployeesType) }
    }
}
