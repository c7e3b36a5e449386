/*
 * Parses a JSON array of attached files and turns each one into an attachment. Files that have a
 * preview also get a Glide URL for that preview, which carries the active role's auth token as a
 * header. The role and token are read once before mapping, so every preview URL in one call uses
 * the same token.
 */
package com.renvirix.domain.schoolinfo

import com.renvirix.BuildConfig
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.renvirix.data.entities.SchoolInfoAttachedFile
import com.renvirix.data.entities.SchoolInfoAttachment
import com.renvirix.data.entities.toSchoolInfoAttachment
import com.renvirix.data.facades.AUTH_HEADER
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.google.gson.Gson
import kotlinx.coroutines.flow.first

class GetSchoolInfoItemAttachmentsUseCase(
    private val settingsRepository: SettingsRepository,
    private val gson: Gson
) : BaseUseCase<List<SchoolInfoAttachment>, GetSchoolInfoItemAttachmentsUseCase.Params>() {

    override suspend fun run(params: Params): Result<List<SchoolInfoAttachment>> {
        // Takes only the current value of the active-role flow, then uses it as the key into the
        // stored token map.
        val role = settingsRepository.getActiveRole().first()
        // orEmpty keeps the header value non-null when the map has no entry for this role.
        val authToken = settingsRepository.getTokens()[role].orEmpty()
        return gson.fromJson(params.attachmentsJson, Array<SchoolInfoAttachedFile>::class.java)
            .toList()
            .map { file ->
                val preview = file.takeIf { it.hasPreview }?.let {
                    // The path is filled in the order school id, info item id, file id, after the
                    // API base URL. For example, ids 5, 12 and 7 give
                    // .../api/Files/SchoolInfoItem/5/12/7/Preview.
                    GlideUrl(
                        String.format(
                            BuildConfig.API_URL + "api/Files/SchoolInfoItem/%s/%s/%s/Preview",
                            params.schoolId,
                            params.schoolInfoId,
                            file.id
                        ),
                        LazyHeaders.Builder()
                            .addHeader("ZUMO-API-VERSION", "2.0.0")
                            .addHeader(AUTH_HEADER, authToken)
                            .build()
                    )
                }
                // Files without a preview reach here with a null preview.
                file.toSchoolInfoAttachment(preview)
            }.let { Result.Success.Value(it) }
    }

    class Params(
        val attachmentsJson: String,
        val schoolId: String,
        val schoolInfoId: String
    )
}
