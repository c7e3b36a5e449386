/*
 * Event carrying the id of the message to reload.
 */
package com.renvirix.data.events

class ReloadMessageEvent(val messageId: String)
