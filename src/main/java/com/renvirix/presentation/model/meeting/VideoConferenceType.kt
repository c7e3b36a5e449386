package com.renvirix.presentation.model.meeting

/**
 * What a video conference belongs to: a parent-teacher meeting or a conversation.
 */
enum class VideoConferenceType {
    MEETING,
    CONVERSATION
}
