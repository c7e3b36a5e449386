/*
 * Searches schools by free text through the school repository. Each match is converted into its
 * Univention form, and the converted list is returned as a success.
 */
package com.renvirix.domain.schoolinfo

import com.renvirix.data.model.sso.SsoSchoolInfo
import com.renvirix.data.model.sso.toUniventionSchoolInfo
import com.renvirix.data.source.school.SchoolRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetUniventionSchoolsUseCase(
    private val schoolRepository: SchoolRepository
) : BaseUseCase<List<SsoSchoolInfo.UniventionSchoolInfo>, GetUniventionSchoolsUseCase.Params>() {

    /**
     * The output keeps the repository's order and count one to one, so an empty search result
     * gives an empty success list.
     */
    override suspend fun run(params: Params): Result<List<SsoSchoolInfo.UniventionSchoolInfo>> =
        schoolRepository.findUniventionSchools(params.searchText)
            .map { ssoSchool -> ssoSchool.toUniventionSchoolInfo() }
            .let { Result.Success.Value(it) }

    data class Params(val searchText: String)
}
