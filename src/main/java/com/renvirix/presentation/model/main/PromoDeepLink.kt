package com.renvirix.presentation.model.main

/**
 * Deep-link on promo
 */
data class PromoDeepLink(
        val classId: String?,
        val pupilId: String?,
        val token: String?
) : DeepLinkData()
