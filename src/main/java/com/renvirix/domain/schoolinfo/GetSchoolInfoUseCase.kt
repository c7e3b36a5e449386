/*
 * Loads the school info list for one school from the repository and returns it as a success. The
 * withSync flag is passed through unchanged.
 */
package com.renvirix.domain.schoolinfo

import com.renvirix.data.model.schoolinfo.SchoolInfo
import com.renvirix.data.source.schoolinfo.SchoolInfoRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetSchoolInfoUseCase(
    private val schoolInfoRepository: SchoolInfoRepository
) : BaseUseCase<List<SchoolInfo>, GetSchoolInfoUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<SchoolInfo>> =
        schoolInfoRepository.getSchoolInfoList(params.schoolId, params.withSync).let { Result.Success.Value(it) }

    /**
     * As a data class, equal parameter sets compare equal, and withSync is false when omitted.
     */
    data class Params(val schoolId: String, val withSync: Boolean = false)
}
