/*
 * Models activity-feed rows as a sealed hierarchy, so a when over FeedItem has to cover every row
 * kind. toFeedItem turns a loaded feed entry into one of the three Entry kinds by its type string.
 */
package com.renvirix.domain.model

import com.renvirix.data.model.feed.ActivityFeedItems

/**
 * A row of the activity feed: an entry (activity, promotion, maintenance notice) or one of the
 * fixed rows around them.
 */
sealed class FeedItem {

    /**
     * The shared title and text let code read any entry kind without matching on it.
     */
    sealed class Entry : FeedItem() {
        abstract val title: String?
        abstract val text: String?
    }

    data class ActivityFeed(override val title: String?, override val text: String?, val actionKey: String?, val actionLink: String?) : Entry()

    data class PromoFeed(override val title: String?, override val text: String?, val promoKey: String?, val promoLink: String?) : Entry()

    data class MaintenanceFeed(override val title: String?, override val text: String?, val actionKey: String?, val actionLink: String?) : Entry()

    object HeaderRecent : FeedItem()

    object HeaderEarlier : FeedItem()

    object Footer : FeedItem()

    object Introduction : FeedItem()

    object EmptyState : FeedItem()
}

/**
 * Type matching is exact and case-sensitive, and any other value yields an ActivityFeed. PromoFeed
 * receives actionKey and actionLink as its promoKey and promoLink.
 */
fun ActivityFeedItems.toFeedItem(): FeedItem.Entry = when (type) {
    "PROMO" -> FeedItem.PromoFeed(title, text, actionKey, actionLink)
    "MAINTENANCE" -> FeedItem.MaintenanceFeed(title, text, actionKey, actionLink)
    else -> FeedItem.ActivityFeed(title, text, actionKey, actionLink)
}
