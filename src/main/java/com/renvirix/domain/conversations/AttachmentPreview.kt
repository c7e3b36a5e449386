package com.renvirix.domain.conversations

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.renvirix.data.entities.ConversationAttachment
import com.renvirix.data.facades.AUTH_HEADER
import com.renvirix.data.source.settings.SettingsRepository
import com.renvirix.domain.model.ConversationItem
import kotlinx.coroutines.flow.first

/**
 * The backend's preview of an attachment, loaded with the token of the active role; null when it
 * has none.
 */
internal suspend fun SettingsRepository.attachmentPreview(attachment: ConversationAttachment): GlideUrl? {
    if (!attachment.hasPreview) return null
    val url = String.format(ConversationItem.Message.PREVIEW_URL, attachment.conversationId, attachment.id, currentSchoolId.first())
    val headers = LazyHeaders.Builder()
        .addHeader("ZUMO-API-VERSION", "2.0.0")
        .addHeader(AUTH_HEADER, tokens[activeRole.first()].orEmpty())
        .build()
    return GlideUrl(url, headers)
}
