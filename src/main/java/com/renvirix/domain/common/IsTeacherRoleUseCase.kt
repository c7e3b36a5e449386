/*
 * Exposes a stream that emits true while the active role is teacher and false for any other role.
 */
package com.renvirix.domain.common

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class IsTeacherRoleUseCase(private val repository: SettingsRepository) :
    BaseFlowUseCase<Boolean, IsTeacherRoleUseCase.Params>() {
    /**
     * The role flow is mapped lazily, so the check runs only once a caller collects the flow, and
     * it runs again on every role emission.
     */
    override fun execute(params: Params): Flow<Boolean> =
        repository.getActiveRole().map { it == RoleType.TEACHER }

    class Params
}
