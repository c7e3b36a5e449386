/*
 * Loads the portfolio status class for an organization, class and optional pupil, and turns any
 * thrown exception into a failure result instead of letting it escape.
 */
package com.renvirix.domain.portfolio

import com.renvirix.data.entities.PortfolioStatusClass
import com.renvirix.data.source.portfolio.PortfolioRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetPortfolioStatusClassUseCase(
    private val portfolioRepository: PortfolioRepository,
) : BaseUseCase<PortfolioStatusClass, GetPortfolioStatusClassUseCase.Params>() {

    override suspend fun run(params: Params): Result<PortfolioStatusClass> =
        try {
            Result.Success.Value(portfolioRepository.getPortfolioStatusClass(params.organizationId, params.classId, params.pupilId))
        } catch (e: Exception) {
            Result.Failure.Error(e)
        }

    /**
     * pupilId defaults to null and is passed to the repository as is.
     */
    class Params(val organizationId: String, val classId: String, val pupilId: String? = null)
}
