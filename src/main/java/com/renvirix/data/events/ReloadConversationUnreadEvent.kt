/*
 * Empty marker class with no fields; only its type carries meaning.
 */
package com.renvirix.data.events

class ReloadConversationUnreadEvent
