package com.renvirix.data.events

/**
 * To reload the participants of a conversation
 */
class ReloadConversationParticipantsEvent
