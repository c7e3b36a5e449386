/*
 * Creates a MeetingVideoCallRemoteDataSource for Koin from the RemoteFacade resolved in the given
 * scope; if no RemoteFacade definition is reachable, resolution fails before construction.
 */
package com.renvirix.di

import com.renvirix.data.facades.RemoteFacade
import com.renvirix.data.source.meetings.videocall.MeetingVideoCallRemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MeetingVideoCallRemoteDataSourceDefinition : Function2<Scope, DefinitionParameters, MeetingVideoCallRemoteDataSource> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters) =
        MeetingVideoCallRemoteDataSource(scope.get(RemoteFacade::class))
}
