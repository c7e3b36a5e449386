package com.renvirix.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A class taking part in a smart-class chat, as its actions sheet needs it; numberOfParticipants
 * counts the chat's classes.
 */
@Parcelize
data class SmartClassChatClassParticipantInfo(
    val conversationId: String,
    val userGroupId: String,
    val className: String,
    val isOrganizationPowerUser: Boolean,
    val isChatClosed: Boolean,
    val numberOfParticipants: Int
) : Parcelable
