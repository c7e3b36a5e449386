package com.renvirix.data.source.countries

import com.renvirix.data.entities.Countries
import com.renvirix.data.facades.RemoteFacade
import retrofit2.Response
import retrofit2.http.GET

/**
 * The countries come from the backend and are kept in memory; withSync loads them again. A name
 * that matches no country gives an empty Countries.
 */
class RealCountriesRepository(private val remoteFacade: RemoteFacade) : CountriesRepository {

    private val service = remoteFacade.create(CountriesService::class.java)
    private var countries: List<Countries> = emptyList()

    override suspend fun getAllCountries(withSync: Boolean): List<Countries> {
        if (withSync || countries.isEmpty()) countries = remoteFacade.execute { service.getCountries() }
        return countries
    }

    override suspend fun getCountryByName(name: String, withSync: Boolean): Countries =
        getAllCountries(withSync).firstOrNull { it.name.equals(name, ignoreCase = true) } ?: Countries()

    interface CountriesService {
        @GET("api/Countries")
        suspend fun getCountries(): Response<List<Countries>>
    }
}
