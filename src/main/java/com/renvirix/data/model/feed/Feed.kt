package com.renvirix.data.model.feed

/**
 * One entry of the activity feed, filed under its school and its class or child: its kind (ACTIVITY,
 * PROMO, MAINTENANCE), texts, the action it tracks and links to, and whether the user has seen it.
 */
data class ActivityFeedItems(
    val id: String = "",
    val organizationId: String? = null,
    val classId: String? = null,
    val pupilId: String? = null,
    val type: String? = null,
    val title: String? = null,
    val text: String? = null,
    val actionKey: String? = null,
    val actionLink: String? = null,
    val seen: Boolean = false
)

/**
 * The newest feed item not seen yet; id is null when everything has been seen.
 */
data class FeedLastVisibleItem(val id: String? = null)
