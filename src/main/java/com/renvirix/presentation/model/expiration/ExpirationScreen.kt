/*
 * Closed set of four screen variants, each passing its id up to the base class, so a when over
 * ExpirationScreen can cover every case without an else branch.
 */
package com.renvirix.presentation.model.expiration

import com.renvirix.data.enums.PurchasedFeatureType

sealed class ExpirationScreen(
    val id: String
) {
    class FeatureListAndBlocker(
        val featureListTitle1: String,
        val featureListTitle2: String,
        val featureListTitle3: String,
        val featureListTitleSubtitle1: String,
        val blockerTitle1: String,
        val blockerTitle2: String,
        val blockerTitle3: String,
        val blockerHint: String,
        id: String
    ) : ExpirationScreen(id)

    /**
     * Differs from the blocker half of FeatureListAndBlocker by its canBeSkipped flag.
     */
    class Blocker(
        val title1: String,
        val title2: String,
        val title3: String,
        val hint: String,
        val canBeSkipped: Boolean,
        id: String
    ) : ExpirationScreen(id)

    /**
     * Only variant with defaulted parameters: isExpired and isDeactivation stay false unless
     * given.
     */
    class FeatureListAndContactSales(
        val title1: String,
        val title2: String,
        val title3: String,
        val subtitle1: String,
        val subtitle2: String,
        val plan: PurchasedFeatureType,
        val isAskMeTomorrowEnabled: Boolean,
        val isPrincipal: Boolean,
        val purchaseId: String,
        id: String,
        val isSchoolValid: Boolean,
        val isExpired: Boolean = false,
        val isDeactivation: Boolean = false
    ) : ExpirationScreen(id)

    /**
     * Carries no text, only the principal flag and id.
     */
    class DisabledFeatureAndContactSales(
        val isPrincipal: Boolean,
        id: String
    ) : ExpirationScreen(id)
}
