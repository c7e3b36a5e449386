package com.renvirix.presentation.model.portfolio

/**
 * A folder or file of a portfolio; parentId is null for the class's portfolios folder.
 */
data class PortfolioDriveItem(
    val id: String = "",
    val name: String = "",
    val isFolder: Boolean = false,
    val parentId: String? = null
)
