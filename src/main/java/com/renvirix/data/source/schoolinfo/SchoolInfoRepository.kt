/*
 * Contract for listing a school's news, with an optional forced backend sync.
 */
package com.renvirix.data.source.schoolinfo

import com.renvirix.data.model.schoolinfo.SchoolInfo

interface SchoolInfoRepository {
    suspend fun getSchoolInfoList(schoolId: String, withSync: Boolean): List<SchoolInfo>
}
