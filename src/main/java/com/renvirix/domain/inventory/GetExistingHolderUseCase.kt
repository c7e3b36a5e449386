/*
 * Reports whether a token is stored for the holder role, reading the token map from settings once
 * per run.
 */
package com.renvirix.domain.inventory

import com.renvirix.data.enums.RoleType
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetExistingHolderUseCase constructor(
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Boolean, GetExistingHolderUseCase.Params>() {

    override suspend fun run(params: Params): Result<Boolean> {
        val tokens = settingsRepository.getTokens()
        // A key mapped to null counts the same as a missing key: both give false.
        return Result.Success.Value(tokens[RoleType.HOLDER] != null)
    }

    class Params
}
