package com.renvirix.presentation.screen.conversations.chat

/**
 * What the video call screen of a conversation needs.
 */
data class VideoCallData(
    val conversationId: String,
    val pupilId: String?,
    val conversationClosed: Boolean,
    val hasVideoCalls: Boolean
)
