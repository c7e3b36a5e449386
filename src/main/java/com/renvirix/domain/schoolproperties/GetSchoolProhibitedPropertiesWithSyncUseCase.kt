/*
 * Returns the repository's SchoolProperties list as is. Unlike the ById use case, which maps the
 * current school's entries to enum types, it does no filtering or mapping here.
 */
package com.renvirix.domain.schoolproperties

import com.renvirix.data.model.schoolproperties.SchoolProperties
import com.renvirix.data.source.schoolproperties.SchoolPropertiesRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * The switched-off modules of all the user's schools, from the backend when withSync.
 */
class GetSchoolProhibitedPropertiesWithSyncUseCase(private val repository: SchoolPropertiesRepository) :
    BaseUseCase<List<SchoolProperties>, GetSchoolProhibitedPropertiesWithSyncUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<SchoolProperties>> =
        Result.Success.Value(repository.getProhibitedProperties(params.withSync))

    /**
     * A data class, so Params with the same withSync compare equal.
     */
    data class Params(val withSync: Boolean)
}
