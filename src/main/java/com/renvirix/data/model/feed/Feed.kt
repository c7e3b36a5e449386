package com.renvirix.data.model.feed

/**
 * One entry of the activity feed, filed under its school and its class or child.
 */
data class ActivityFeedItems(
    val id: String = "",
    val organizationId: String? = null,
    val classId: String? = null,
    val pupilId: String? = null
)

/**
 * The newest feed item not seen yet; id is null when everything has been seen.
 */
data class FeedLastVisibleItem(val id: String? = null)
