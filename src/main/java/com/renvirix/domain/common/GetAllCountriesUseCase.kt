/*
 * Loads every country from the repository and wraps the list as a success result. withSync
 * defaults to false and is forwarded unchanged.
 */
package com.renvirix.domain.common

import com.renvirix.data.entities.Countries
import com.renvirix.data.source.countries.CountriesRepository
import com.renvirix.domain.BaseUseCase
import com.renvirix.domain.model.Result

class GetAllCountriesUseCase(
    private val countriesRepository: CountriesRepository
) : BaseUseCase<List<Countries>, GetAllCountriesUseCase.Params>() {

    data class Params(val withSync: Boolean = false)

    /**
     * An empty list is still a success, because run adds no check of its own.
     */
    override suspend fun run(params: Params): Result<List<Countries>> {
        val countries = countriesRepository.getAllCountries(params.withSync)
        return Result.Success.Value(countries)
    }
}
