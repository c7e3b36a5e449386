/*
 * A contract for reading countries, either all of them or one by name, with an optional sync
 * first.
 */
package com.renvirix.data.source.countries

import com.renvirix.data.entities.Countries

interface CountriesRepository {
    suspend fun getAllCountries(withSync: Boolean): List<Countries>

    suspend fun getCountryByName(name: String, withSync: Boolean): Countries
}
