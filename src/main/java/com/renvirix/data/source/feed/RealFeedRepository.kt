/*
 * Serves paged feed lists by trying the local source first and falling back to the remote one when
 * the local page comes back empty. Passing force skips the local source and the lock, and reads
 * the remote source directly. The unseen and seen calls always go to the remote source.
 */
package com.renvirix.data.source.feed

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RealFeedRepository(
    private val local: FeedDataSource,
    private val remote: FeedDataSource
) : FeedRepository {

    /**
     * Shared by all three non-forced paged lookups, so only one local-then-remote sequence runs at
     * a time across them.
     */
    private val mutex = Mutex()

    /**
     * Example: page 3 with force false and an empty local page returns remote page 3, which is not
     * written back to local here.
     */
    override suspend fun getItems(pageNumber: Int, force: Boolean) = if (force) remote.getItems(pageNumber)
    else {
        mutex.withLock {
            local.getItems(pageNumber).ifEmpty {
                remote.getItems(pageNumber)
            }
        }
    }

    override suspend fun getTeacherItems(pageNumber: Int, organizationId: String, classId: String, force: Boolean) =
        if (force) remote.getTeacherItems(pageNumber, organizationId, classId)
        else {
            mutex.withLock {
                local.getTeacherItems(pageNumber, organizationId, classId).ifEmpty {
                    remote.getTeacherItems(pageNumber, organizationId, classId)
                }
            }
        }

    override suspend fun getPupilItems(pageNumber: Int, organizationId: String, pupilId: String, force: Boolean) =
        if (force) remote.getPupilItems(pageNumber, organizationId, pupilId)
        else {
            mutex.withLock {
                local.getPupilItems(pageNumber, organizationId, pupilId).ifEmpty {
                    remote.getPupilItems(pageNumber, organizationId, pupilId)
                }
            }
        }

    /**
     * No local read and no lock here.
     */
    override suspend fun getUnseenGlobalFeed() = remote.getUnseenGlobalFeed()

    override suspend fun getUnseenClassFeed(schoolId: String, classId: String) = remote.getUnseenClassFeed(schoolId, classId)

    override suspend fun getUnseenPupilFeed(schoolId: String, pupilId: String) = remote.getUnseenPupilFeed(schoolId, pupilId)

    override suspend fun saveSeenGlobalFeed() = remote.saveSeenGlobalFeed()

    override suspend fun saveSeenClassFeed(schoolId: String, classId: String) = remote.saveSeenClassFeed(schoolId, classId)

    override suspend fun saveSeenPupilFeed(schoolId: String, pupilId: String) = remote.saveSeenPupilFeed(schoolId, pupilId)
}
