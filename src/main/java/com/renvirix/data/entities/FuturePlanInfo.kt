package com.renvirix.data.entities

import java.util.Date

/**
 * A plan the class has bought that starts later: its kind ("plus", "max"...) and first day.
 */
data class FuturePlanInfo(val purchasedFeature: String? = null, val validFrom: Date? = null)
