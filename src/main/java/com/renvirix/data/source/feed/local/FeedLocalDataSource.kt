/*
 * Serves activity-feed pages from local persistence. Each of the three reads passes its arguments
 * unchanged to the matching PersistenceFacade query and runs it on the IO dispatcher, so a caller
 * on the main thread does not block.
 */
package com.renvirix.data.source.feed.local

import com.renvirix.data.facades.PersistenceFacade
import com.renvirix.data.model.feed.ActivityFeedItems
import com.renvirix.data.source.feed.FeedDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedLocalDataSource(private val persistenceFacade: PersistenceFacade) : FeedDataSource {
    override suspend fun getItems(pageNumber: Int): List<ActivityFeedItems> {
        // The call suspends until the facade returns its list on the IO pool, and any exception
        // the facade throws reaches the caller.
        return withContext(Dispatchers.IO) {
            persistenceFacade.getSchoolActivityFeedItems(pageNumber)
        }
    }

    /**
     * The ids stay nullable and go through as they are, so what a null id means is left to the
     * facade.
     */
    override suspend fun getTeacherItems(
        pageNumber: Int,
        organizationId: String?,
        classId: String?
    ): List<ActivityFeedItems> {
        return withContext(Dispatchers.IO) {
            persistenceFacade.getTeacherActivityFeedItems(pageNumber, organizationId, classId)
        }
    }

    override suspend fun getPupilItems(
        pageNumber: Int,
        organizationId: String?,
        pupilId: String?
    ): List<ActivityFeedItems> {
        return withContext(Dispatchers.IO) {
            persistenceFacade.getPupilActivityFeedItems(pageNumber, organizationId, pupilId)
        }
    }
}
