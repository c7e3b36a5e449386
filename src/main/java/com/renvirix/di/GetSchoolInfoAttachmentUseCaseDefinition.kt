/*
 * Koin definition function that constructs a GetSchoolInfoAttachmentUseCase around the
 * SchoolInfoRepository resolved from the calling scope.
 */
package com.renvirix.di

import com.renvirix.data.source.schoolinfo.SchoolInfoRepository
import com.renvirix.domain.schoolinfo.GetSchoolInfoAttachmentUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GetSchoolInfoAttachmentUseCaseDefinition :
    Function2<Scope, DefinitionParameters, GetSchoolInfoAttachmentUseCase> {
    /**
     * Unlike most sibling definitions, this one depends on SchoolInfoRepository rather than
     * SettingsRepository, so that binding must be reachable.
     */
    override fun invoke(scope: Scope, parametersHolder: DefinitionParameters) = GetSchoolInfoAttachmentUseCase(
        scope.get<SchoolInfoRepository>()
    )
}
