/*
 * Declares what a feed source can be asked for: pages of items for the whole feed, for a class as
 * a teacher sees it and for one pupil, and for each of those three feeds the marker of the last
 * item seen, both read and saved. An implementation overrides only the calls its source can
 * answer.
 */
package com.renvirix.data.source.feed

import com.renvirix.data.model.feed.ActivityFeedItems
import com.renvirix.data.model.feed.FeedLastVisibleItem

/**
 * A source of the feed; a member that a source does not override throws
 * UnsupportedOperationException.
 */
interface FeedDataSource {
    suspend fun getItems(pageNumber: Int): List<ActivityFeedItems> = throw UnsupportedOperationException()

    /**
     * The organization and class ids are nullable here, while FeedRepository takes them non-null.
     */
    suspend fun getTeacherItems(pageNumber: Int, organizationId: String?, classId: String?): List<ActivityFeedItems> =
        throw UnsupportedOperationException()

    suspend fun getPupilItems(pageNumber: Int, organizationId: String?, pupilId: String?): List<ActivityFeedItems> =
        throw UnsupportedOperationException()

    suspend fun getUnseenGlobalFeed(): FeedLastVisibleItem? = throw UnsupportedOperationException()

    suspend fun getUnseenClassFeed(schoolId: String, classId: String): FeedLastVisibleItem? =
        throw UnsupportedOperationException()

    suspend fun getUnseenPupilFeed(schoolId: String, pupilId: String): FeedLastVisibleItem? =
        throw UnsupportedOperationException()

    suspend fun saveSeenGlobalFeed(): Unit = throw UnsupportedOperationException()

    suspend fun saveSeenClassFeed(schoolId: String, classId: String): Unit = throw UnsupportedOperationException()

    suspend fun saveSeenPupilFeed(schoolId: String, pupilId: String): Unit = throw UnsupportedOperationException()
}
