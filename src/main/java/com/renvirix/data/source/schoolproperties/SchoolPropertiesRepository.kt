package com.renvirix.data.source.schoolproperties

import com.renvirix.data.model.schoolproperties.SchoolProperties

/**
 * The modules of the user's schools that are switched off, and the plan features of a school.
 */
interface SchoolPropertiesRepository {
    suspend fun getProhibitedProperties(withSync: Boolean): List<SchoolProperties>

    suspend fun isFeatureEnabled(schoolId: String): Boolean
}
