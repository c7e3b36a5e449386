/*
 * Answers each FeedDataSource call with one backend request, so none of the interface's throwing
 * defaults is reached. Every method hands the service call to remoteFacade.execute and returns
 * what that yields; the service is the only state.
 */
package com.renvirix.data.source.feed.remote

import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.feed.FeedDataSource

/**
 * The backend's feed pages and unseen-feed markers.
 */
class FeedRemoteDataSource(private val remoteFacade: RemoteFacade) : FeedDataSource {

    /**
     * Built once from FeedService when the source is created, and used by every call.
     */
    private val service = remoteFacade.create(FeedService::class.java)

    override suspend fun getItems(pageNumber: Int) = remoteFacade.execute { service.getItems(pageNumber) }

    /**
     * Null ids are sent as empty strings, and the page number moves to the last argument of the
     * service call.
     */
    override suspend fun getTeacherItems(pageNumber: Int, organizationId: String?, classId: String?) =
        remoteFacade.execute { service.getTeacherItems(organizationId.orEmpty(), classId.orEmpty(), pageNumber) }

    override suspend fun getPupilItems(pageNumber: Int, organizationId: String?, pupilId: String?) =
        remoteFacade.execute { service.getPupilItems(organizationId.orEmpty(), pupilId.orEmpty(), pageNumber) }

    override suspend fun getUnseenGlobalFeed() = remoteFacade.execute { service.getUnseenGlobalFeed() }

    override suspend fun getUnseenClassFeed(schoolId: String, classId: String) =
        remoteFacade.execute { service.getUnseenClassFeed(schoolId, classId) }

    override suspend fun getUnseenPupilFeed(schoolId: String, pupilId: String) =
        remoteFacade.execute { service.getUnseenPupilFeed(schoolId, pupilId) }

    override suspend fun saveSeenGlobalFeed() = remoteFacade.execute { service.saveSeenGlobalFeed() }

    override suspend fun saveSeenClassFeed(schoolId: String, classId: String) =
        remoteFacade.execute { service.saveSeenClassFeed(schoolId, classId) }

    override suspend fun saveSeenPupilFeed(schoolId: String, pupilId: String) =
        remoteFacade.execute { service.saveSeenPupilFeed(schoolId, pupilId) }
}
