/*
 * Declares reading a school, with withSync false unless given, checking its change-request flag,
 * and searching the schools of two single sign-on providers.
 */
package com.renvirix.data.source.school

import com.renvirix.data.entities.Schools
import com.renvirix.data.model.sso.SsoSchool

interface SchoolRepository {
    suspend fun getSchoolById(schoolId: String, withSync: Boolean = false): Schools?

    suspend fun hasChangeRequest(schoolId: String): Boolean

    suspend fun findUniventionSchools(searchText: String): List<SsoSchool>

    suspend fun findUntisSchools(searchText: String): List<SsoSchool>
}
