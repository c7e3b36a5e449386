/*
 * Supplies Koin with a UserRepository that wraps the user remote and local data sources resolved
 * from the same scope.
 */
package com.renvirix.di

import com.renvirix.data.source.user.RealUserRepository
import com.renvirix.data.source.user.UserRepository
import com.renvirix.data.source.user.local.UserLocalDataSource
import com.renvirix.data.source.user.remote.UserRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserRepositoryDefinition : Function2<Scope, DefinitionParameters, UserRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): UserRepository =
        RealUserRepository(scope.get(UserRemoteDataSource::class), scope.get(UserLocalDataSource::class))
}
