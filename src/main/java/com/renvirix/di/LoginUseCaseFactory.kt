/*
 * Builds a LoginUseCase from the auth repository in the Koin scope. Each call constructs a new use
 * case instance.
 */
package com.renvirix.di

import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.domain.auth.LoginUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LoginUseCaseFactory : Function2<Scope, DefinitionParameters, LoginUseCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) = LoginUseCase(
        scope.get<AuthRepository>()
    )
}
