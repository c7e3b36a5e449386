package com.renvirix.data.events

/**
 * Publish this after messages synced
 */
class SyncedSystemMessagesEvent
