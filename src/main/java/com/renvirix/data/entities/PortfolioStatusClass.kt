package com.renvirix.data.entities

data class PortfolioStatusClass(
    val organizationId: String = "",
    val classId: String = "",
    val isActive: Boolean = false,
    val isActiveForOrganization: Boolean = false,
    val portfoliosFolderId: String? = null
)
