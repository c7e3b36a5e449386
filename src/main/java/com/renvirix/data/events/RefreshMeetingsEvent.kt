package com.renvirix.data.events

/**
 * Requests a refresh of the meetings list
 */
class RefreshMeetingsEvent
