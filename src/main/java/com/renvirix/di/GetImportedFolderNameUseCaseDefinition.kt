/*
 * Koin definition function that supplies a GetImportedFolderNameUseCase, built from the Gson
 * instance that the calling scope resolves.
 */
package com.renvirix.di

import com.renvirix.domain.foxdrive.GetImportedFolderNameUseCase
import com.google.gson.Gson
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetImportedFolderNameUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetImportedFolderNameUseCase> {
    /**
     * The only dependency here is Gson, so the scope needs no repository to build this use case.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = GetImportedFolderNameUseCase(
        scope.get<Gson>()
    )
}
