/*
 * Event carrying the id of the conversation whose chat should reload.
 */
package com.renvirix.data.events

class ReloadConversationChatEvent(val conversationId: String)
