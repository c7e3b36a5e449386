/*
 * Supplies Koin with a MeetingVideoCallRepository built on the MeetingVideoCallRemoteDataSource
 * resolved from the same scope.
 */
package com.renvirix.di

import com.renvirix.data.source.meetings.videocall.MeetingVideoCallRemoteDataSource
import com.renvirix.data.source.meetings.videocall.MeetingVideoCallRepository
import com.renvirix.data.source.meetings.videocall.RealMeetingVideoCallRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MeetingVideoCallRepositoryDefinition : Function2<Scope, DefinitionParameters, MeetingVideoCallRepository> {
    /**
     * The explicit return type makes the result the repository interface rather than
     * RealMeetingVideoCallRepository, while the remote data source it wraps comes from its own
     * definition.
     */
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MeetingVideoCallRepository =
        RealMeetingVideoCallRepository(scope.get(MeetingVideoCallRemoteDataSource::class))
}
