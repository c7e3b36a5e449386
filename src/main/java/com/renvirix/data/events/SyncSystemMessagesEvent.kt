package com.renvirix.data.events

/**
 * Asks for a sync of the system messages; isReload means that no message screen opens.
 */
class SyncSystemMessagesEvent(val isReload: Boolean)
