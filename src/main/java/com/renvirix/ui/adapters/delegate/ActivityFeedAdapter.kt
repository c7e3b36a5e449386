/*
 * Shows the activity feed as a list of FeedItem subtypes, with one delegate per kind of row.
 * Activity, maintenance and promo rows forward taps to the matching constructor callback. Header,
 * footer, introduction and empty-state rows get no callback.
 */
package com.renvirix.ui.adapters.delegate

import com.renvirix.domain.model.FeedItem
import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter

class ActivityFeedAdapter(
    val onActivityFeedItemClick: (activityFeed: FeedItem.ActivityFeed) -> Unit,
    val onPromoFeedItemClick: (promoFeed: FeedItem.PromoFeed) -> Unit,
    val onMaintenanceFeedClick: (maintenanceFeed: FeedItem.MaintenanceFeed) -> Unit
) : ListDelegationAdapter<List<FeedItem>>() {

    init {
        // Each delegate gets its view type from its position in this sequence, so inserting or
        // reordering entries changes those view type numbers.
        delegatesManager.run {
            addDelegate(
                ActivityFeedDelegateAdapter.userActivityFeedAdapterDelegate(
                    action = onActivityFeedItemClick,
                )
            )
            // The recent and earlier header delegates are registered separately.
            addDelegate(
                ActivityFeedDelegateAdapter.headerRecentAdapterDelegate()
            )
            addDelegate(
                ActivityFeedDelegateAdapter.headerEarlierAdapterDelegate()
            )
            addDelegate(
                ActivityFeedDelegateAdapter.footerAdapterDelegate()
            )
            // The introduction, footer and empty-state rows are display-only and have no click
            // handler.
            addDelegate(
                ActivityFeedDelegateAdapter.introductionAdapterDelegate()
            )
            addDelegate(
                ActivityFeedDelegateAdapter.maintenanceAdapterDelegate(
                    action = onMaintenanceFeedClick,
                )
            )
            addDelegate(
                ActivityFeedDelegateAdapter.emptyStateAdapterDelegate()
            )
            // Promo items need a delegate here, or the list cannot render them.
            addDelegate(
                ActivityFeedDelegateAdapter.promoAdapterDelegate(
                    action = onPromoFeedItemClick,
                )
            )
        }
    }
}
