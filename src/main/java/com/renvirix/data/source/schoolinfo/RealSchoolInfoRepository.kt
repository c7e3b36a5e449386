package com.renvirix.data.source.schoolinfo

import com.renvirix.data.source.cached
import com.renvirix.data.source.schoolinfo.local.SchoolInfoLocalDataSource
import com.renvirix.data.source.schoolinfo.remote.SchoolInfoRemoteDataSource

/**
 * A school's news are read from the local copy unless a sync is asked for or none are stored.
 */
class RealSchoolInfoRepository(
    private val remote: SchoolInfoRemoteDataSource,
    private val local: SchoolInfoLocalDataSource
) : SchoolInfoRepository {

    override suspend fun getSchoolInfoList(schoolId: String, withSync: Boolean) =
        cached(withSync, { local.getSchoolInfoList(schoolId).ifEmpty { null } }) {
            remote.getSchoolInfoList(schoolId).also { local.replaceSchoolInfoList(schoolId, it) }
        }
}
