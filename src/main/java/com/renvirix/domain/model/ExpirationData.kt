/*
 * Bundles a purchased plan's expiration date with its ids and school validity;
 * isAskTomorrowEnabled defaults to false.
 */
package com.renvirix.domain.model

import com.renvirix.data.enums.PurchasedFeatureType

import java.util.Date

data class ExpirationData(
    val name: String,
    val expirationDate: Date,
    val plan: PurchasedFeatureType,
    val id: String,
    val purchaseId: String,
    val isSchoolValid: Boolean,
    val isAskTomorrowEnabled: Boolean = false
)
