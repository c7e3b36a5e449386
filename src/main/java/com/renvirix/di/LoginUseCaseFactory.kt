package com.renvirix.di

import com.renvirix.data.source.auth.AuthRepository
import com.renvirix.domain.auth.LoginUseCase
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

@Suppress("ktlint")
internal object LoginUseCaseFactory : Function2<Scope, DefinitionParameters, LoginUseCase>,
    Lambda<LoginUseCase>(2) {
    /**
     * Only the auth repository is needed; the lookup uses the default, unqualified binding.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters) = LoginUseCase(
        p1.get<AuthRepository>(qualifier = null, parameters = null)
    )
}
