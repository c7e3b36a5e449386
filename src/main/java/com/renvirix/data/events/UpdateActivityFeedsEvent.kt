package com.renvirix.data.events

/**
 * To update the activity feeds
 */
class UpdateActivityFeedsEvent
