/*
 * Assembles the SchoolClassesShortRepository for Koin by resolving the local and remote
 * school-class data sources from the scope and handing both to RealSchoolClassesShortRepository.
 */
package com.renvirix.di

import com.renvirix.data.source.schoolclassesshort.RealSchoolClassesShortRepository
import com.renvirix.data.source.schoolclassesshort.SchoolClassesShortRepository
import com.renvirix.data.source.schoolclassesshort.local.SchoolClassesShortLocalDataSource
import com.renvirix.data.source.schoolclassesshort.remote.SchoolClassesShortRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SchoolClassesShortRepositoryDefinition : Function2<Scope, DefinitionParameters, SchoolClassesShortRepository> {
    /**
     * Each data source comes from its own definition, so both must be registered in the scope; the
     * local one is passed first, the remote one second, matching the constructor's order.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SchoolClassesShortRepository =
        RealSchoolClassesShortRepository(scope.get(SchoolClassesShortLocalDataSource::class), scope.get(SchoolClassesShortRemoteDataSource::class))
}
