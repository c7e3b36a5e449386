/*
 * Declares the portfolio operations: reading a class's portfolio status, optionally for one pupil,
 * activating it, and reading, listing and moving drive items.
 */
package com.renvirix.data.source.portfolio

import com.renvirix.data.entities.PortfolioStatusClass
import com.renvirix.presentation.model.portfolio.PortfolioDriveItem

interface PortfolioRepository {
    suspend fun getPortfolioStatusClass(organizationId: String, classId: String, pupilId: String?): PortfolioStatusClass

    suspend fun activatePortfolio(organizationId: String, classId: String)

    suspend fun getItem(id: String): PortfolioDriveItem

    suspend fun getFolderItems(folderId: String): List<PortfolioDriveItem>

    suspend fun moveFile(fileId: String, folderId: String)
}
