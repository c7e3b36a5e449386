/*
 * Turns the stored user into a stream of non-empty language codes that emits only when the code
 * changes.
 */
package com.renvirix.domain.common

import com.renvirix.data.entities.Users
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.map

class CurrentLanguageFlowUseCase(
    private val settingsRepository: SettingsRepository
) : BaseFlowUseCase<String, CurrentLanguageFlowUseCase.Params>() {

    class Params

    override fun execute(params: Params): Flow<String> {
        // Empty users and blank languages are dropped, so the emissions "en", "en", "", "de" yield
        // "en" and then "de".
        return settingsRepository.getUser()
            .filterNot(Users::isEmpty)
            .map { it.language.orEmpty() }
            .filterNot(String?::isNullOrEmpty)
            .distinctUntilChanged()
    }
}
