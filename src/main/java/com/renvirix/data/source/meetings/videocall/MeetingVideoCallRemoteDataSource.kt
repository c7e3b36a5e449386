package com.renvirix.data.source.meetings.videocall

import com.renvirix.data.facades.RemoteFacade

class MeetingVideoCallRemoteDataSource(private val remoteFacade: RemoteFacade)
