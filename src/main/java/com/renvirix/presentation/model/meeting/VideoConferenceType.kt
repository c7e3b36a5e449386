package com.renvirix.presentation.model.meeting

/**
 * What a video conference belongs to: a parent-teacher meeting, a conversation or a video-lesson
 * message.
 */
enum class VideoConferenceType {
    MEETING,
    CONVERSATION,
    MESSAGE
}
