package com.renvirix.domain.feed

import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseFlowUseCase
import kotlinx.coroutines.flow.Flow

/**
 * The global unseen-feed marker; non-blank while there is something new in the feed.
 */
class LastSeenGlobalFeedFlowUseCase(private val settingsRepository: SettingsRepository) :
    BaseFlowUseCase<String, LastSeenGlobalFeedFlowUseCase.Params>() {

    override fun execute(params: Params): Flow<String> = settingsRepository.getLastSeenGlobalFeed()

    class Params
}
