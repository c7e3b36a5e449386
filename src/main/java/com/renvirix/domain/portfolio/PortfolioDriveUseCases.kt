/*
 * Thin use cases over PortfolioRepository: activating a class's portfolio, loading one drive item,
 * listing a folder's contents and moving a file. Each passes its Params fields straight to one
 * repository call and wraps the result in a success. None reads settings, so the caller supplies
 * every id.
 */
package com.renvirix.domain.portfolio

import com.renvirix.data.source.portfolio.PortfolioRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result
import com.renvirix.presentation.model.portfolio.PortfolioDriveItem

/**
 * A class admin activates the class's portfolio.
 */
class ActivatePortfolioUseCase(private val portfolioRepository: PortfolioRepository) : BaseUseCase<Unit, ActivatePortfolioUseCase.Params>() {

    /**
     * This write returns Success.Value wrapping Unit, not Success.Empty as the message use cases
     * do.
     */
    override suspend fun run(params: Params): Result<Unit> =
        Result.Success.Value(portfolioRepository.activatePortfolio(params.organizationId, params.classId))

    class Params(val organizationId: String, val classId: String)
}

/**
 * A folder or file of a portfolio.
 */
class GetPortfolioItemUseCase(private val portfolioRepository: PortfolioRepository) : BaseUseCase<PortfolioDriveItem, GetPortfolioItemUseCase.Params>() {

    override suspend fun run(params: Params): Result<PortfolioDriveItem> = Result.Success.Value(portfolioRepository.getItem(params.id))

    class Params(val id: String)
}

/**
 * The folders and files in a portfolio folder, folders first.
 */
class GetPortfolioFolderItemsUseCase(private val portfolioRepository: PortfolioRepository) :
    BaseUseCase<List<PortfolioDriveItem>, GetPortfolioFolderItemsUseCase.Params>() {

    /**
     * Any ordering, such as folders first, comes from the repository, because this use case does
     * not sort.
     */
    override suspend fun run(params: Params): Result<List<PortfolioDriveItem>> =
        Result.Success.Value(portfolioRepository.getFolderItems(params.folderId))

    class Params(val folderId: String)
}

/**
 * Moves a file into another folder of its portfolio.
 */
class MovePortfolioFileUseCase(private val portfolioRepository: PortfolioRepository) : BaseUseCase<Unit, MovePortfolioFileUseCase.Params>() {

    override suspend fun run(params: Params): Result<Unit> =
        Result.Success.Value(portfolioRepository.moveFile(params.fileId, params.folderId))

    /**
     * Both ids are Strings, so swapping the arguments still compiles: fileId is the file to move
     * and folderId is the target folder.
     */
    class Params(val fileId: String, val folderId: String)
}
