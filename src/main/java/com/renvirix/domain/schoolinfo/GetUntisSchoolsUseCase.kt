/*
 * Searches schools by free text through the school repository. Each match is converted into its
 * Untis form, and the list is returned as a success.
 */
package com.renvirix.domain.schoolinfo

import com.renvirix.data.model.sso.SsoSchoolInfo
import com.renvirix.data.model.sso.toUntisSchoolInfo
import com.renvirix.data.source.school.SchoolRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetUntisSchoolsUseCase(
    private val schoolRepository: SchoolRepository
) : BaseUseCase<List<SsoSchoolInfo.UntisSchoolInfo>, GetUntisSchoolsUseCase.Params>() {

    /**
     * The mapping keeps the repository's order and count, so no matches give an empty success
     * list.
     */
    override suspend fun run(params: Params): Result<List<SsoSchoolInfo.UntisSchoolInfo>> =
        schoolRepository.findUntisSchools(params.searchText)
            .map { ssoSchool -> ssoSchool.toUntisSchoolInfo() }
            .let { Result.Success.Value(it) }

    data class Params(val searchText: String)
}
