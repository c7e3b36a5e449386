/*
 * Looks up one country by name in the repository and wraps it as a success result. withSync
 * defaults to false and is forwarded unchanged.
 */
package com.renvirix.domain.common

import com.renvirix.data.entities.Countries
import com.renvirix.data.source.countries.CountriesRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetCountryByNameUseCase(
    private val countriesRepository: CountriesRepository
) : BaseUseCase<Countries, GetCountryByNameUseCase.Params>() {

    data class Params(
        val name: String,
        val withSync: Boolean = false
    )

    /**
     * run applies no not-found check and wraps whatever the repository returns.
     */
    override suspend fun run(params: Params): Result<Countries> {
        val country = countriesRepository.getCountryByName(params.name, params.withSync)
        return Result.Success.Value(country)
    }
}
