package com.renvirix.data.source.meetings.videocall

interface MeetingVideoCallRepository

class RealMeetingVideoCallRepository(private val remote: MeetingVideoCallRemoteDataSource) :
    MeetingVideoCallRepository
