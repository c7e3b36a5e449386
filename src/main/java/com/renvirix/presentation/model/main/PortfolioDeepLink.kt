package com.renvirix.presentation.model.main

/**
 * Deep-link on portfolio folder
 */
data class PortfolioDeepLink(
        val classId: String?,
        val childId: String?,
        val folderId: String?,
        val token: String?
) : DeepLinkData()
