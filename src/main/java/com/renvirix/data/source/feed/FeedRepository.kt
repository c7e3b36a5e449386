/*
 * Gives the feed to the rest of the app. The page calls carry a force flag and non-null ids,
 * unlike FeedDataSource, while the unseen and seen calls have the same shape as the source's.
 */
package com.renvirix.data.source.feed

import com.renvirix.data.model.feed.ActivityFeedItems
import com.renvirix.data.model.feed.FeedLastVisibleItem

/**
 * The activity feed in pages (the whole feed, a class's or a child's) and its unseen markers.
 */
interface FeedRepository {
    suspend fun getItems(pageNumber: Int, force: Boolean): List<ActivityFeedItems>

    suspend fun getTeacherItems(pageNumber: Int, organizationId: String, classId: String, force: Boolean): List<ActivityFeedItems>

    suspend fun getPupilItems(pageNumber: Int, organizationId: String, pupilId: String, force: Boolean): List<ActivityFeedItems>

    suspend fun getUnseenGlobalFeed(): FeedLastVisibleItem?

    suspend fun getUnseenClassFeed(schoolId: String, classId: String): FeedLastVisibleItem?

    suspend fun getUnseenPupilFeed(schoolId: String, pupilId: String): FeedLastVisibleItem?

    suspend fun saveSeenGlobalFeed()

    /**
     * Seen markers are kept per school and class or per school and pupil, matching the unseen
     * reads.
     */
    suspend fun saveSeenClassFeed(schoolId: String, classId: String)

    suspend fun saveSeenPupilFeed(schoolId: String, pupilId: String)
}
