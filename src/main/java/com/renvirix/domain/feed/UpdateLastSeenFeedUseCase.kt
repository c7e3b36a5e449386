package com.renvirix.domain.feed

import com.renvirix.data.source.feed.FeedRepository
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * Refreshes the global unseen-feed marker: the id of the newest unseen feed item, "" when none.
 */
class UpdateLastSeenFeedUseCase(
    private val feedRepository: FeedRepository,
    private val settingsRepository: SettingsRepository
) : BaseUseCase<Unit, UpdateLastSeenFeedUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> {
        settingsRepository.setLastSeenGlobalFeed(feedRepository.getUnseenGlobalFeed()?.id.orEmpty())
        return Result.Success.Empty
    }

    class Params
}
