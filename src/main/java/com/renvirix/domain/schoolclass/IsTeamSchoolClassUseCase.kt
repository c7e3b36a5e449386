/*
 * Exposes, as a stream of successful results, whether the class currently selected in settings is
 * a team class, and follows that class id as it changes.
 */
package com.renvirix.domain.schoolclass

import com.renvirix.data.source.schoolclass.SchoolClassRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowResultUseCase
import com.renvirix.domain.model.Result

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

class IsTeamSchoolClassUseCase(
    private val settingsRepository: SettingsRepository,
    private val schoolClassRepository: SchoolClassRepository
) : BaseFlowResultUseCase<Boolean, IsTeamSchoolClassUseCase.Params>() {

    override fun execute(params: Params): Flow<Result<Boolean>> {
        // flatMapLatest cancels the check for a previous id once a new id arrives, and empty ids
        // emit nothing rather than false.
        return settingsRepository.getCurrentClassId().filter { it.isNotEmpty() }.flatMapLatest { schoolClassRepository.isTeamSchoolClass(it) }
            .map { Result.Success.Value(it) }
    }

    class Params
}
