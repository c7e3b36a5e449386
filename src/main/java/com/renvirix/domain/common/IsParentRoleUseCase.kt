/*
 * Reads the active role once from the settings repository and reports, as a success value, whether
 * that role is the parent role.
 */
package com.renvirix.domain.common

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import kotlinx.coroutines.flow.first

class IsParentRoleUseCase(private val repository: SettingsRepository) :
    BaseUseCase<Boolean, IsParentRoleUseCase.Params>() {
    override suspend fun run(params: Params): Result<Boolean> {
        // first() takes only the role available now and suspends until the flow emits, so later
        // role changes do not affect this result.
        val activeRole = repository.getActiveRole().first()
        return Result.Success.Value(activeRole == RoleType.PARENT)
    }

    class Params
}
