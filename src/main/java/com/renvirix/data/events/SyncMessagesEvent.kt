package com.renvirix.data.events

/**
 * Requesting sync of messages
 */
class SyncMessagesEvent
