/*
 * Event with one flag, isForce, which defaults to true when omitted.
 */
package com.renvirix.data.events

class ReloadConversationListEvent(val isForce: Boolean = true)
