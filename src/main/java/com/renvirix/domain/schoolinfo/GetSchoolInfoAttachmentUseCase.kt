package com.renvirix.domain.schoolinfo

import com.renvirix.data.source.schoolinfo.SchoolInfoRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

/**
 * The attachments JSON of one news item of a school, as GetSchoolInfoItemAttachmentsUseCase reads
 * it; "" when the item has none.
 */
class GetSchoolInfoAttachmentUseCase(private val schoolInfoRepository: SchoolInfoRepository) :
    BaseUseCase<String, GetSchoolInfoAttachmentUseCase.Params>() {

    override suspend fun run(params: Params): Result<String> =
        schoolInfoRepository.getSchoolInfoList(params.schoolId, params.withSync)
            .first { it.id == params.schoolInfoId }.attachments.orEmpty().let { Result.Success.Value(it) }

    class Params(val schoolId: String, val schoolInfoId: String, val withSync: Boolean = false)
}
